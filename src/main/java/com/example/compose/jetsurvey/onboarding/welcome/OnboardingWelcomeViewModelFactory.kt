/*
 * Creates OnboardingWelcomeViewModel with the injected analytics service when the lifecycle
 * ViewModel provider asks for it. It rejects any other class with an exception.
 */
package com.example.compose.jetsurvey.onboarding.welcome

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.example.compose.jetsurvey.services.IAnalyticsService

class OnboardingWelcomeViewModelFactory(
        private val analyticsService: IAnalyticsService
) : ViewModelProvider.Factory {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // isAssignableFrom also accepts supertypes such as ViewModel itself, and the created
        // instance fits any of them.
        if (modelClass.isAssignableFrom(OnboardingWelcomeViewModel::class.java)) {
            @Suppress("UNCHECKED_CAST")
            return OnboardingWelcomeViewModel(
                analyticsService = analyticsService
            ) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
