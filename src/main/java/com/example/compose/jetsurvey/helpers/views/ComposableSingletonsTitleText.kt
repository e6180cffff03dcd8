package com.example.compose.jetsurvey.helpers.views

import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable

/**
 * lambda-2 reuses lambda-1 as its Surface content rather than repeating the TitleText call.
 */
object ComposableSingletonsTitleText {
    internal val `lambda-1`: @Composable () -> Unit =
        @Composable {
            // Fixed sample text, so this lambda captures nothing.
            TitleText(text = "This is a title")
        }

    // Sample title wrapped in a default Surface
    internal val `lambda-2`: @Composable () -> Unit =
        @Composable {
            Surface(
                content = `lambda-1`,
            )
        }
}
