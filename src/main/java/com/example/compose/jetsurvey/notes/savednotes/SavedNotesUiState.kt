/*
 * Screen states: nothing to show, or date-grouped notes plus whether a sync runs.
 */
package com.example.compose.jetsurvey.notes.savednotes

sealed class SavedNotesUiState {
    object Empty : SavedNotesUiState()
    data class Success(
        val groupedNotes: List<NotesGroup>,
        val isSyncing: Boolean = false,
    ) : SavedNotesUiState()
}
