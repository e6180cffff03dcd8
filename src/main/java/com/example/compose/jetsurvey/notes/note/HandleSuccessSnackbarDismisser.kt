/*
 * Dismisses whatever snackbar the view model's host state currently shows; with none showing,
 * nothing happens.
 */
package com.example.compose.jetsurvey.notes.note

class HandleSuccessSnackbarDismisser (private val viewModel: NoteViewModel) {
    suspend operator fun invoke() {
        val currentSnackbar = viewModel.snackbarHostState.currentSnackbarData
        currentSnackbar?.dismiss()
    }
}
