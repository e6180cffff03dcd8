/*
 * Dismisses any snackbar currently shown through the view model's host state; otherwise does
 * nothing.
 */
package com.example.compose.jetsurvey.notes.note

class OnSaveNoteSnackbarDismisserTwo (private val viewModel: NoteViewModel)  {

    suspend operator fun invoke() {
        val currentSnackbar = viewModel.snackbarHostState.currentSnackbarData
        currentSnackbar?.dismiss()
    }

}
