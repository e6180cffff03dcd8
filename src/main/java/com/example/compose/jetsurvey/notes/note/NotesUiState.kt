/*
 * Notes screen state: Success holds the available tags and the ids of the selected tags.
 */
package com.example.compose.jetsurvey.notes.note

import androidx.compose.runtime.Stable

@Stable
sealed class NotesUiState {
    data class Success(
        val tags: List<SelectableTag>,
        val selectedTagsIds: List<String>
    ) : NotesUiState()
}
