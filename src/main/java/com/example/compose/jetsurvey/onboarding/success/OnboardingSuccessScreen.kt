/*
 * Shows the last onboarding screen. OnboardingSuccessRoute logs a view event through the
 * application's analytics service, then delegates to the stateless OnboardingSuccessScreen, whose
 * only action forwards to the caller's navigation callback.
 */
package com.example.compose.jetsurvey.onboarding.success

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.example.compose.jetsurvey.InstantNotionApplication
import com.example.compose.jetsurvey.R
import com.example.compose.jetsurvey.helpers.views.CallToAction
import com.example.compose.jetsurvey.helpers.views.Styles
import com.example.compose.jetsurvey.helpers.views.TitleText
import com.example.compose.jetsurvey.services.Onboarding_Success_ViewAppear

/**
 * Holds the side effect, which leaves OnboardingSuccessScreen free of application-level
 * dependencies.
 */
@Composable
fun OnboardingSuccessRoute(onNavigateToNote: () -> Unit) {
    // Tracked once when the screen enters composition.
    LaunchedEffect(Unit) {
        // A new entry into composition, such as returning to this destination, sends the event
        // again.
        InstantNotionApplication.instance.container.analyticsService.track(Onboarding_Success_ViewAppear())
    }
    OnboardingSuccessScreen(onDone = onNavigateToNote)
}

/**
 * Stateless success screen: the message at the top and the proceed button at the bottom.
 */
@Composable
fun OnboardingSuccessScreen(onDone: () -> Unit) {
    Box(
        modifier = Modifier
            .fillMaxSize()
            .padding(horizontal = 24.dp)
    ) {
        TitleText(
            text = stringResource(R.string.onboarding_success_message),
            modifier = Modifier.padding(top = 20.dp)
        )
        // The button is bottom-aligned inside the full-size Box and lifted by the shared bottom
        // padding constant, while the title sits at the top.
        CallToAction(
            true,
            onDone,
            stringResource(R.string.onboarding_proceed_button),
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .padding(bottom = Styles.BOTTOM_CALL_TO_ACTION_PADDING)
        )
    }
}
