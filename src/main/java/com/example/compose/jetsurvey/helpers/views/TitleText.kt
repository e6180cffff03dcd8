/*
 * Renders a plain string as a left-aligned, full-width headline using the theme's headlineLarge
 * style. It adds vertical spacing only, and a preview shows it inside the app theme.
 */
package com.example.compose.jetsurvey.helpers.views

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.example.compose.jetsurvey.theme.InstantNotionTheme

@Composable
fun TitleText(text: String, modifier: Modifier = Modifier) {
    // The padding is 24 dp above and below with none at the sides, so horizontal inset comes only
    // from the caller's modifier or the parent layout.
    Text(
        text = text,
        modifier = modifier
            .padding(
                start = 0.dp,
                top = 24.dp,
                end = 0.dp,
                bottom = 24.dp
            )
            .fillMaxWidth(),
        textAlign = TextAlign.Left,
        style = MaterialTheme.typography.headlineLarge,
    )
}

@Preview(showBackground = true)
@Composable
fun TitleTextPreview() {
    // The theme wrapper is needed so that MaterialTheme.typography resolves to the app's styles in
    // the preview.
    InstantNotionTheme {
        Surface {
            TitleText(text = "Atomic Habits Experiment")
        }
    }
}
