/*
 * Hosts the onboarding success screen inside a Material surface, passing an empty completion
 * callback.
 */
package com.example.compose.jetsurvey.onboarding.success

import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable

@Composable
private fun OnboardingSuccessSurface() {
    Surface {
        OnboardingSuccessScreen(onDone = {})
    }
}
