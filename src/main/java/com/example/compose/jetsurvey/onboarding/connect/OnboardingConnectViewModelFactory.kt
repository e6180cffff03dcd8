/*
 * Builds OnboardingConnectViewModel from the caller's context, onNext callback and snackbar host,
 * and fetches the four services from the application's shared container at creation time.
 */
package com.example.compose.jetsurvey.onboarding.connect

import android.content.Context
import androidx.compose.material3.SnackbarHostState
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.example.compose.jetsurvey.InstantNotionApplication

class OnboardingConnectViewModelFactory(
    val context: Context,
    val onNext: () -> Unit,
    val snackbarHostState: SnackbarHostState
) : ViewModelProvider.Factory {
    override fun <T: ViewModel> create(modelClass: Class<T>): T {
        // Any requested class this view model can't be assigned to ends in the exception below.
        if (modelClass.isAssignableFrom(OnboardingConnectViewModel::class.java)) {
            // The cast can't be checked at runtime because T is erased; the isAssignableFrom test
            // above is what ties the result to the requested class.
            @Suppress("UNCHECKED_CAST")
            return OnboardingConnectViewModel (
                context,
                InstantNotionApplication.instance.container.notionService,
                InstantNotionApplication.instance.container.analyticsService,
                InstantNotionApplication.instance.container.preferencesService,
                InstantNotionApplication.instance.container.subscriptionService,
                snackbarHostState,
                onNext
            ) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
