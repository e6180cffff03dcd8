package com.example.compose.jetsurvey.helpers.views

import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance

/**
 * lambda-2 reuses lambda-1 as its Surface content rather than repeating the TitleText call.
 */
object `ComposableSingletons$TitleTextKt` {
    internal val `lambda-1`: @Composable () -> Unit = composableLambdaInstance(
        key = -938774853,
        tracked = false,
        block = @Composable {
            // Fixed sample text, so this lambda captures nothing.
            TitleText(title = "This is a title")
        },
    ) as @Composable () -> Unit

    // Sample title wrapped in a default Surface
    internal val `lambda-2`: @Composable () -> Unit = composableLambdaInstance(
        key = -1456039370,
        tracked = false,
        block = @Composable {
            Surface(
                content = `lambda-1`,
            )
        },
    ) as @Composable () -> Unit
}
