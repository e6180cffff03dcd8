/*
 * Suspend function that awaits the given save-note callback and does nothing else.
 */
package com.example.compose.jetsurvey.notes.note

internal suspend fun runSaveNote(onSaveNote: suspend () -> Unit) {
    onSaveNote()
}
