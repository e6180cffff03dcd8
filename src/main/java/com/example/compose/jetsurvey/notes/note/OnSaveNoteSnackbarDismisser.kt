/*
 * Dismisses the snackbar currently shown by the view model's host state, if one is showing.
 */
package com.example.compose.jetsurvey.notes.note

class OnSaveNoteSnackbarDismisser(private val viewModel: NoteViewModel) {

    suspend operator fun invoke() {
        val currentSnackbar = viewModel.snackbarHostState.currentSnackbarData
        currentSnackbar?.dismiss()
    }

}
