package com.example.compose.jetsurvey.onboarding.welcome

import androidx.lifecycle.ViewModel
import com.example.compose.jetsurvey.services.IAnalyticsService
import com.example.compose.jetsurvey.services.Onboarding_Welcome_ViewAppear

class OnboardingWelcomeViewModel(private val analyticsService: IAnalyticsService) : ViewModel() {

    /**
     * Runs once per instance, so the event is tracked when the ViewModel is created, not on every
     * recomposition.
     */
    init {
        analyticsService.track(Onboarding_Welcome_ViewAppear());
    }

    fun onNext(onNext: () -> Unit) {
        onNext()
    }

}
