/*
 * Builds NoteViewModel instances for the lifecycle provider. It combines the screen callbacks and
 * snackbar state held by the factory with services and repositories taken from the application's
 * shared container. Only NoteViewModel is supported, and any other requested class is rejected
 * with an exception. The paywall and saved-notes callbacks are set after construction instead of
 * being passed to the constructor.
 */
package com.example.compose.jetsurvey.notes.note

import androidx.compose.material3.SnackbarHostState
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.example.compose.jetsurvey.InstantNotionApplication

class NoteViewModelFactory(
    val onEditDatabases: () -> Unit,
    val onOpenDatabaseSettings: (String) -> Unit,
    val snackbarHostState: SnackbarHostState,
    val onShowPaywall: () -> Unit,
    val onOpenSavedNotes: () -> Unit
) : ViewModelProvider.Factory {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // isAssignableFrom is also true when a supertype of NoteViewModel, such as ViewModel
        // itself, is requested, so those requests get a NoteViewModel as well.
        return if (modelClass.isAssignableFrom(NoteViewModel::class.java)) {
            val model = NoteViewModel(
                onEditDatabases = onEditDatabases,
                onOpenDatabaseSettings = onOpenDatabaseSettings,
                notionService = InstantNotionApplication.instance.container.notionService,
                analyticsService = InstantNotionApplication.instance.container.analyticsService,
                databasesRepository = InstantNotionApplication.instance.container.databasesRepository,
                notesRepository = InstantNotionApplication.instance.container.notesRepository,
                databaseSettingsRepository = InstantNotionApplication.instance.container.databaseSettingsRepository,
                preferencesService = InstantNotionApplication.instance.container.preferencesService,
                userCreatedTagsRepository = InstantNotionApplication.instance.container.userCreatedTagsRepository,
                subscriptionService = InstantNotionApplication.instance.container.subscriptionService,
                InstantNotionApplication.instance,
                snackbarHostState = snackbarHostState
            )
            // These two callbacks are assigned on the new instance, so both are set before the
            // model is returned.
            model.onShowPaywall = onShowPaywall
            model.onOpenSavedNotes = onOpenSavedNotes
            return model as T
        } else {
            throw IllegalArgumentException("Unknown ViewModel class")
        }
    }
}
