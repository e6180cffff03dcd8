/*
 * Renders a string containing HTML markup as left-aligned, full-width body text with fixed
 * padding. The string is parsed with HtmlCompat and converted to an AnnotatedString, so inline
 * markup reaches Compose Text as styled spans rather than literal tags.
 */
package com.example.compose.jetsurvey.helpers.views

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.core.text.HtmlCompat
import com.example.compose.jetsurvey.theme.InstantNotionTheme
import com.example.compose.jetsurvey.theme.toAnnotatedString

@Composable
fun ListText(text: String, modifier: Modifier = Modifier) {
    // Compact mode separates block-level elements with single line breaks instead of blank lines.
    val annotatedText: AnnotatedString =
        HtmlCompat.fromHtml(
            text,
            HtmlCompat.FROM_HTML_MODE_COMPACT
        ).toAnnotatedString()

    // The caller's modifier runs first, so any size or padding it sets wraps outside the 25 dp
    // horizontal and 15 dp vertical padding added here.
    Text(
        text = annotatedText,
        modifier = modifier
            .padding(horizontal = 25.dp, vertical = 15.dp)
            .fillMaxWidth(),
        textAlign = TextAlign.Left,
        style = MaterialTheme.typography.bodyMedium,
    )
}

@Preview(showBackground = true)
@Composable
fun ListTextPreview() {
    // The sample includes a code tag to preview how inline markup is rendered.
    InstantNotionTheme {
        Surface {
            ListText(
                text = "I vill be checking in <code>randomInt(0, 5)</code> times/week",
            )
        }
    }
}
