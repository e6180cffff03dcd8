/*
 * Builds SettingsViewModel for ViewModelProvider, taking its three services from
 * InstantNotionApplication.instance.container. A request for any unrelated class throws
 * IllegalArgumentException.
 */
package com.example.compose.jetsurvey.settings

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.example.compose.jetsurvey.InstantNotionApplication

class SettingsViewModelFactory : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // This check passes when modelClass is SettingsViewModel or one of its supertypes, so the
        // unchecked cast to T holds.
        if (modelClass.isAssignableFrom(SettingsViewModel::class.java)) {
            return SettingsViewModel(
                preferencesService = InstantNotionApplication.instance.container.preferencesService,
                analyticsService = InstantNotionApplication.instance.container.analyticsService,
                subscriptionService = InstantNotionApplication.instance.container.subscriptionService
            ) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
