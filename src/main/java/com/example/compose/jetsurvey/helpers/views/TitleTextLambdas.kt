/*
 * Holds sample title lambdas as object fields, created once when the object initialises and then
 * shared by every caller.
 */
package com.example.compose.jetsurvey.helpers.views

import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable

/**
 * sampleTitleOnSurface reuses sampleTitle as its Surface content rather than repeating the
 * TitleText call.
 */
object TitleTextLambdas {
    internal val sampleTitle: @Composable () -> Unit =
        @Composable {
            // Fixed sample text, so this lambda captures nothing.
            TitleText(text = "This is a title")
        }

    // Sample title wrapped in a default Surface
    internal val sampleTitleOnSurface: @Composable () -> Unit =
        @Composable {
            // sampleTitle is declared above, so it is initialised before this lambda ever runs.
            Surface(
                content = sampleTitle,
            )
        }
}
