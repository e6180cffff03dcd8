package com.example.compose.jetsurvey.helpers.views

import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance

/**
 * Each lambda here captures no state, so a single instance is built once and reused wherever it is
 * referenced.
 */
object `ComposableSingletons$NoteDatabaseDropdownKt` {
    internal val `lambda-1`: @Composable () -> Unit = composableLambdaInstance(
        key = 873926283,
        tracked = false,
        block = @Composable {
            // Three fixed sample names give the dropdown entries to render.
            NoteDatabaseDropdown(
                databases = listOf("Note", "Note2", "Note3"),
            )
        },
    ) as @Composable () -> Unit

    internal val `lambda-2`: @Composable () -> Unit = composableLambdaInstance(
        key = -1306453235,
        tracked = false,
        block = @Composable {
            NoteDatabaseDropdownPreview()
        },
    ) as @Composable () -> Unit

    // Preview content wrapped in a default Surface
    internal val `lambda-3`: @Composable () -> Unit = composableLambdaInstance(
        key = -1952536504,
        tracked = false,
        block = @Composable {
            Surface(
                content = `lambda-2`,
            )
        },
    ) as @Composable () -> Unit
}
