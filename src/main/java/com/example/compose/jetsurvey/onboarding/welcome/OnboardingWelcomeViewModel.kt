/*
 * Pairs the welcome screen with a ViewModel that sends a view-appear analytics event and forwards
 * the next action. The route composable builds it through a factory that carries the app-wide
 * analytics service.
 */
package com.example.compose.jetsurvey.onboarding.welcome

import androidx.lifecycle.ViewModel
import com.example.compose.jetsurvey.services.IAnalyticsService
import com.example.compose.jetsurvey.services.Onboarding_Welcome_ViewAppear
import androidx.compose.runtime.Composable
import androidx.lifecycle.viewmodel.compose.viewModel
import com.example.compose.jetsurvey.InstantNotionApplication

class OnboardingWelcomeViewModel(private val analyticsService: IAnalyticsService) : ViewModel() {

    init {
        // Runs at construction, so the event is sent when viewModel() first creates the instance
        // for its owner, not on every recomposition.
        analyticsService.track(Onboarding_Welcome_ViewAppear());
    }

    fun onNext(onNext: () -> Unit) {
        onNext()
    }

}

@Composable
fun OnboardingWelcomeRoute(onNext: () -> Unit) {
    val analytics = InstantNotionApplication.instance.container.analyticsService
    // The factory is used only when no instance exists yet for this owner.
    val viewModel: OnboardingWelcomeViewModel = viewModel(
        factory = OnboardingWelcomeViewModelFactory(analytics)
    )

    OnboardingWelcomeScreen(
        onNext = { viewModel.onNext(onNext) }
    )
}
