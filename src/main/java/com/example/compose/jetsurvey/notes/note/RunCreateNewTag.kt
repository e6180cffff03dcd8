/*
 * Suspend function that awaits the given create-tag callback and does nothing else.
 */
package com.example.compose.jetsurvey.notes.note

internal suspend fun runCreateNewTag(onCreateNewTag: suspend () -> Unit) {
    onCreateNewTag()
}
