/*
 * Renders a full-width call-to-action button whose style depends on a flag: a filled Material 3
 * button when true and an outlined one when false. Both get the same click handler, label and 20
 * dp side padding, and a preview shows one of each.
 */
package com.example.compose.jetsurvey.helpers.views

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.example.compose.jetsurvey.theme.InstantNotionTheme

@Composable
@Preview(showBackground = true)
fun CallToActionPreview() {
    InstantNotionTheme(false) {
        Column(
            Modifier.padding(24.dp), verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            // The preview stacks the filled and outlined styles 16 dp apart, with click handlers
            // that do nothing.
            CallToAction(true, { }, "Hello there")
            CallToAction(false, { }, "Bye there")
        }
    }
}

@Composable
fun CallToAction(
    filled: Boolean, onClick: () -> Unit, text: String, modifier: Modifier = Modifier
){
    if (filled){
        // The caller's modifier is applied first, then full width, then the padding inside that
        // width, so the button ends up 40 dp narrower than its parent.
        Button(
            onClick = onClick,
            modifier = modifier
                .fillMaxWidth()
                .padding(20.dp, 0.dp)
        ) {
            Text(text = text)
        }
    } else {
        OutlinedButton(
            onClick = onClick,
            modifier = modifier
                .fillMaxWidth()
                .padding(20.dp, 0.dp)
        ) {
            Text(text)
        }
    }
}
