/*
 * Builds SavedNotesViewModel by hand, taking repository and services from the application's
 * container and the snackbar host from the caller.
 */
package com.example.compose.jetsurvey.notes.savednotes

import androidx.compose.material3.SnackbarHostState
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.example.compose.jetsurvey.InstantNotionApplication

class SavedNotesViewModelFactory(
    private val snackbarHostState: SnackbarHostState,
) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // isAssignableFrom also accepts a request for a supertype such as ViewModel, and
        // SavedNotesViewModel is an instance of it, which is why the unchecked cast to T holds.
        if (modelClass.isAssignableFrom(SavedNotesViewModel::class.java)) {
            return SavedNotesViewModel(
                notesRepository = InstantNotionApplication.instance.container.notesRepository,
                analyticsService = InstantNotionApplication.instance.container.analyticsService,
                notionService = InstantNotionApplication.instance.container.notionService,
                context = InstantNotionApplication.instance.applicationContext,
                snackbarHostState = snackbarHostState,
            ) as T
        }
        // Any other requested class is rejected here.
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
