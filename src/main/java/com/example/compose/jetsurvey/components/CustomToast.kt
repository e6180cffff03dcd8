/*
 * Shows a message card while visible is true and asks the caller to hide it two seconds later. The
 * caller owns the visible flag and must clear it in onDismiss for the card to disappear.
 */
package com.example.compose.jetsurvey.components

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.delay

/**
 * A small message card shown while visible; like a toast it dismisses itself after 2 seconds.
 */
@Composable
fun CustomToast(
    message: String,
    visible: Boolean,
    onDismiss: () -> Unit,
    modifier: Modifier = Modifier
) {
    if (visible) {
        Surface(
            modifier = modifier,
            shape = MaterialTheme.shapes.medium,
            color = MaterialTheme.colorScheme.inverseSurface,
            contentColor = MaterialTheme.colorScheme.inverseOnSurface
        ) {
            Text(text = message, modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp))
        }
        // Keyed on message, so a new message arriving while visible restarts the two-second wait.
        // Leaving composition when visible turns false cancels the wait before onDismiss runs.
        LaunchedEffect(message) {
            delay(2000)
            onDismiss()
        }
    }
}
