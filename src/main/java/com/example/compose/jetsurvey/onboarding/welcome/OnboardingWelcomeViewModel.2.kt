package com.example.compose.jetsurvey.onboarding.welcome

import androidx.compose.runtime.Composable
import androidx.lifecycle.viewmodel.compose.viewModel
import com.example.compose.jetsurvey.InstantNotionApplication

@Composable
fun OnboardingWelcomeRoute(onNext: () -> Unit) {
    val analytics = InstantNotionApplication.instance.container.analyticsService
    // viewModel() hands back the same instance for this owner on recomposition, so the factory and
    // its analytics service are used only on first creation.
    val viewModel: OnboardingWelcomeViewModel = viewModel(
        factory = OnboardingWelcomeViewModelFactory(analytics)
    )

    OnboardingWelcomeScreen(
        onNext = { viewModel.onNext(onNext) }
    )
}
