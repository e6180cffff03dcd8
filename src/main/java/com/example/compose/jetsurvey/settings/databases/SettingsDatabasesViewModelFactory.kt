/*
 * Builds SettingsDatabasesViewModel for a ViewModelProvider, fetching its repositories and
 * services from the application-wide container and passing along the context given at
 * construction.
 */
package com.example.compose.jetsurvey.settings.databases

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.example.compose.jetsurvey.InstantNotionApplication

class SettingsDatabasesViewModelFactory(
    val context: Context
) : ViewModelProvider.Factory {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // True when the requested class is SettingsDatabasesViewModel or one of its supertypes;
        // any other class skips to the exception.
        if (modelClass.isAssignableFrom(SettingsDatabasesViewModel::class.java)) {
            @Suppress("UNCHECKED_CAST")
            
            val databasesRepository =
                InstantNotionApplication.instance.container.databasesRepository
            val analyticsService =
                InstantNotionApplication.instance.container.analyticsService
            val preferencesService =
                InstantNotionApplication.instance.container.preferencesService
            val databaseSettingsRepository =
                InstantNotionApplication.instance.container.databaseSettingsRepository
            val notionService =
                InstantNotionApplication.instance.container.notionService

            // Arguments are positional and follow a different order from the fetches above, so
            // keep this list matched to the constructor's parameters.
            return SettingsDatabasesViewModel(
                databasesRepository,
                preferencesService,
                databaseSettingsRepository,
                notionService,
                analyticsService,
                context
            ) as T
        }
        // Reached for any class the check above rejects.
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
