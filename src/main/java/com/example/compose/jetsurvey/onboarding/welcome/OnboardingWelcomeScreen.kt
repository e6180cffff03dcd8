/*
 * Draws the onboarding welcome page as one full-screen Box whose three children position
 * themselves independently: a title at the top, a 140dp banner image in the centre, and a
 * description with a filled call-to-action at the bottom. The screen holds no state. Its only
 * output is the onNext callback fired by the button. A preview renders it inside the app theme.
 */
package com.example.compose.jetsurvey.onboarding.welcome

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.example.compose.jetsurvey.R
import com.example.compose.jetsurvey.helpers.views.CallToAction
import com.example.compose.jetsurvey.helpers.views.TitleText
import com.example.compose.jetsurvey.theme.InstantNotionTheme

/**
 * Stateless Implementations of the onboarding screen.
 */
@Composable
fun OnboardingWelcomeScreen(
        onNext: () -> Unit,
) {
    // The Box stacks its children in one frame, so each child places itself with align. The 24dp
    // horizontal padding insets all three children.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .padding(horizontal = 24.dp)
    ) {
        // No align is given here, so this column sits at the Box's top-start, and fillMaxWidth
        // spans the padded width.
        Column(
            modifier = Modifier.fillMaxWidth()
        ) {
            TitleText(
                text = stringResource(R.string.onboarding_welcome_screen_title),
                modifier = Modifier.padding(top = 20.dp)
            )
        }
        // Centred against the whole Box, independent of the title and bottom block. No space is
        // reserved between them.
        Image(
            painter = painterResource(R.drawable.madefornotion_en),
            contentDescription = stringResource(R.string.accessibility_notion_banner),
            modifier = Modifier
                .align(Alignment.Center)
                .size(140.dp)
        )
        // Pinned to the bottom edge with 32dp below it. Its width wraps its content, and
        // horizontal centring lines the description and button up under each other.
        Column(
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .padding(bottom = 32.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                text = stringResource(R.string.onboarding_welcome_description),
                modifier = Modifier.padding(horizontal = 16.dp, vertical = 24.dp),
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.bodyLarge
            )
            // onNext passes straight through, so a tap does only what the caller supplies.
            CallToAction(
                filled = true,
                onClick = onNext,
                text = stringResource(R.string.onboarding_welcome_screen_proceed_button),
            )
        }
    }
}

@Composable
@Preview
fun WelcomeScreenPreview() {
    // The theme and Surface supply the colours and typography that the screen reads through
    // MaterialTheme. The no-op lambda makes the button inert.
    InstantNotionTheme {
        Surface {
            OnboardingWelcomeScreen(onNext = {})
        }
    }
}
