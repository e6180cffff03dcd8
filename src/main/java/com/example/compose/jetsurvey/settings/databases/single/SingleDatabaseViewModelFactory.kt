/*
 * Creates SingleDatabaseViewModel, taking its saved state from the creation extras and its
 * repositories and preferences service from the application container.
 */
package com.example.compose.jetsurvey.settings.databases.single

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.createSavedStateHandle
import androidx.lifecycle.viewmodel.CreationExtras
import com.example.compose.jetsurvey.InstantNotionApplication

class SingleDatabaseViewModelFactory : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
        // This is true when the requested class is SingleDatabaseViewModel or one of its
        // supertypes; the cast to T below is unchecked.
        if (modelClass.isAssignableFrom(SingleDatabaseViewModel::class.java))
            return SingleDatabaseViewModel(
                extras.createSavedStateHandle(),
                InstantNotionApplication.instance.container.databasesRepository,
                InstantNotionApplication.instance.container.databaseSettingsRepository,
                InstantNotionApplication.instance.container.preferencesService
            ) as T

        // A request for any other ViewModel class is rejected here.
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
