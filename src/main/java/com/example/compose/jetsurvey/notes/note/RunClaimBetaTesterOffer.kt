/*
 * Suspend function that awaits the given beta-tester offer claim callback and does nothing else.
 */
package com.example.compose.jetsurvey.notes.note

internal suspend fun runClaimBetaTesterOffer(onClaimBetaTesterOffer: suspend () -> Unit) {
    onClaimBetaTesterOffer()
}
