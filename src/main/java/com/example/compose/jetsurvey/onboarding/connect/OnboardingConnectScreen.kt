/*
 * Renders the onboarding step where the user links a workspace. It shows a centred spinner while a
 * token exists but no database download has finished; otherwise it shows five collapsible help
 * sections above a bottom call-to-action. The caller owns which section is expanded: expandedIndex
 * comes in and every change goes back out through onExpandedIndexChanged, so this file keeps no
 * expansion state. The button runs the suspend connectToNotion in a coroutine tied to the
 * composition. The last section delegates to OnboardingConnectScreenContent, which reports the tap
 * with the current auth state and then opens an email draft.
 */
package com.example.compose.jetsurvey.onboarding.connect

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.WindowInsetsSides
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.only
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.ClickableText
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.example.compose.jetsurvey.R
import com.example.compose.jetsurvey.helpers.views.CallToAction
import com.example.compose.jetsurvey.helpers.views.Collapsible
import com.example.compose.jetsurvey.helpers.views.Styles
import com.example.compose.jetsurvey.helpers.views.TitleText
import com.example.compose.jetsurvey.services.NotionAuthState
import com.example.compose.jetsurvey.services.UserAuthState
import com.example.compose.jetsurvey.theme.InstantNotionTheme
import kotlinx.coroutines.launch

/**
 * Stateless apart from the remembered scroll and coroutine scope: authState alone picks the
 * branch, and section expansion is read from expandedIndex and written back through
 * onExpandedIndexChanged, so the caller must feed the new value back in for a tap to have any
 * visible effect.
 */
@Composable
fun OnboardingConnectScreen(
    onBack: () -> Unit,
    connectToNotion: suspend () -> Unit,
    authState: UserAuthState,
    expandedIndex: Int?,
    onExpandedIndexChanged: (Int?) -> Unit,
    onSupportButtonTapped: (NotionAuthState) -> Unit = {}
) {
    // Coroutines launched from this scope are cancelled when the screen leaves composition, so a
    // connectToNotion call still in progress stops when the screen is removed.
    val scope = rememberCoroutineScope()

    // Remembered so the scroll position survives recomposition; only the scrolling section column
    // uses it.
    val scrollState = rememberScrollState()

    // Read here, in composable scope, because stringResource cannot be called from inside the
    // click lambda; the value also serves as a remember key for that lambda.
    val url = stringResource(R.string.onboarding_connect_section3_url)
    // Used to start activities from the link and the support button, and passed down to the
    // support section's content.
    val context = LocalContext.current

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(20.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        TitleText(stringResource(R.string.onboarding_connect_title))

        // Connected, but the databases have not been downloaded yet
        if (authState.hasToken && !authState.hasDownloadedDatabasesAtLeastOnce) {
            // Worked cases: hasToken true with hasDownloadedDatabasesAtLeastOnce false gives this
            // spinner; hasToken false, or both flags true, falls through to the sections and
            // button. The Box fills the space left after the title and centres the spinner with
            // its label.
            Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                Column(
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.Center
                ) {
                    CircularProgressIndicator()
                    Spacer(Modifier.height(16.dp))
                    Text(
                        text = stringResource(R.string.onboarding_connecting),
                        fontWeight = FontWeight.Bold
                    )
                }
            }
        } else {
            // weight(1f) gives this column only the height left after the call-to-action below is
            // measured, so the button stays visible at the bottom and the sections scroll inside
            // the remaining space.
            Column(
                modifier = Modifier
                    .weight(1f)
                    .verticalScroll(scrollState),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // Each section gets a distinct index from 0 to 4 and all share the same
                // expandedIndex and setter, so one value from the caller identifies the expanded
                // section; giving two sections the same index would tie them to the same value.
                Collapsible(
                    index = 0,
                    expandedIndex = expandedIndex,
                    setExpandedIndex = onExpandedIndexChanged,
                    title = {
                        Text(
                            style = MaterialTheme.typography.bodyLarge,
                            text = stringResource(R.string.onboarding_connect_section1_title)
                        )
                    },
                    content = {
                        Text(
                            text = stringResource(R.string.onboarding_connect_section1_description),
                            modifier = Modifier.padding(8.dp),
                            style = MaterialTheme.typography.bodyMedium
                        )
                    }
                )

                Collapsible(
                    index = 1,
                    expandedIndex = expandedIndex,
                    setExpandedIndex = onExpandedIndexChanged,
                    title = {
                        Text(
                            style = MaterialTheme.typography.bodyLarge,
                            text = stringResource(R.string.onboarding_connect_section2_title)
                        )
                    },
                    content = {
                        Text(
                            text = stringResource(R.string.onboarding_connect_section2_description),
                            modifier = Modifier.padding(8.dp),
                            style = MaterialTheme.typography.bodyMedium
                        )
                    }
                )

                // The third section adds a tappable line that opens the url read at the top of the
                // screen.
                Collapsible(
                    index = 2,
                    expandedIndex = expandedIndex,
                    setExpandedIndex = onExpandedIndexChanged,
                    title = {
                        Text(
                            style = MaterialTheme.typography.bodyLarge,
                            text = stringResource(R.string.onboarding_connect_section3_title)
                        )
                    },
                    content = {
                        Column(
                            modifier = Modifier.padding(8.dp),
                            verticalArrangement = Arrangement.Top,
                            horizontalAlignment = Alignment.Start
                        ) {
                            Text(
                                text = stringResource(R.string.onboarding_connect_section3_steps_intro),
                                modifier = Modifier.padding(bottom = 8.dp),
                                style = MaterialTheme.typography.bodyMedium
                            )
                            Text(
                                text = stringResource(R.string.onboarding_connect_section3_steps),
                                modifier = Modifier.padding(bottom = 16.dp),
                                style = MaterialTheme.typography.bodyMedium
                            )

                            // The span runs from 0 to videoIntroText.length, so the colour and
                            // underline cover the whole string whatever its length in the current
                            // locale.
                            val videoIntroText =
                                stringResource(R.string.onboarding_connect_section3_video_intro)
                            // The whole text is styled as a link
                            val annotatedTextWithLink = AnnotatedString(
                                text = videoIntroText,
                                spanStyles = listOf(
                                    AnnotatedString.Range(
                                        SpanStyle(
                                            color = MaterialTheme.colorScheme.primary,
                                            textDecoration = TextDecoration.Underline
                                        ),
                                        0,
                                        videoIntroText.length
                                    )
                                )
                            )
                            // Keyed on url and context, so the lambda is rebuilt only when one of
                            // them changes. The Int character offset that ClickableText passes in
                            // is ignored, so a tap anywhere on the text opens the link.
                            val onClick: (Int) -> Unit = remember(url, context) {
                                {
                                    context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                                }
                            }
                            ClickableText(
                                text = annotatedTextWithLink,
                                style = MaterialTheme.typography.bodyMedium,
                                onClick = onClick
                            )
                        }
                    }
                )

                Collapsible(
                    index = 3,
                    expandedIndex = expandedIndex,
                    setExpandedIndex = onExpandedIndexChanged,
                    title = {
                        Text(
                            style = MaterialTheme.typography.bodyLarge,
                            text = stringResource(R.string.onboarding_connect_section4_title)
                        )
                    },
                    content = {
                        Text(
                            text = stringResource(R.string.onboarding_connect_section4_description),
                            modifier = Modifier.padding(8.dp),
                            style = MaterialTheme.typography.bodyMedium
                        )
                    }
                )

                // The last section hands the support-tap callback and context to the content
                // composable, so the tap is reported to the caller rather than handled here.
                Collapsible(
                    index = 4,
                    expandedIndex = expandedIndex,
                    setExpandedIndex = onExpandedIndexChanged,
                    title = {
                        Text(
                            style = MaterialTheme.typography.bodyLarge,
                            text = stringResource(R.string.onboarding_connect_section5_title)
                        )
                    },
                    content = {
                        OnboardingConnectScreenContent(
                            onSupportButtonTapped,
                            authState,
                            context
                        )
                    }
                )
            }

            // Keyed on scope and connectToNotion so recompositions reuse the same lambda. Each tap
            // launches its own coroutine, and none of them waits for an earlier one to finish.
            val onCallToActionClick: () -> Unit = remember(scope, connectToNotion) {
                {
                    scope.launch {
                        connectToNotion()
                    }
                }
            }
            // Emitted after the weighted column, so it sits below the scrolling sections and is
            // not part of the scroll.
            CallToAction(
                true,
                onCallToActionClick,
                stringResource(R.string.onboarding_connect_existing_database_button),
                modifier = Modifier.padding(bottom = Styles.BOTTOM_CALL_TO_ACTION_PADDING)
            )
        }
    }
}

/**
 * The three Preview annotations render the screen three times: light mode, dark mode, and at 200%
 * font scale on a 360 by 640 dp canvas.
 */
@Composable
@Preview(name = "Light mode", group = "Notta")
@Preview(
    uiMode = Configuration.UI_MODE_NIGHT_YES,
    name = "Dark mode",
    group = "Notta"
)
@Preview(
    fontScale = 2f, name = "Font scaling 200%", group = "Notta",
    widthDp = 360,
    heightDp = 640,
)
/**
 * Every callback is a no-op and expandedIndex is null, so the previews show layout only.
 */
fun OnboardingConnectScreenPreview() {
    InstantNotionTheme {
        // Wrapped in a Scaffold whose content insets cover the horizontal and top safe-drawing
        // edges, so the preview's framing resembles the app's.
        Scaffold(
            topBar = {},
            bottomBar = {},
            contentWindowInsets = WindowInsets.safeDrawing
                .only(WindowInsetsSides.Horizontal + WindowInsetsSides.Top)
        ) { padding ->
            OnboardingConnectScreen(
                onBack = {},
                connectToNotion = {},
                authState = UserAuthState(NotionAuthState.UNAUTHENTICATED, false, false, false),
                onExpandedIndexChanged = {},
                expandedIndex = null,
                onSupportButtonTapped = {}
            )
        }
    }
}

/**
 * Body of the support section: the help text and a button that reports the tap with the current
 * auth state and opens an email draft to support.
 */
@Composable
fun OnboardingConnectScreenContent(
    onSupportButtonTapped: (NotionAuthState) -> Unit,
    authState: UserAuthState,
    context: Context
) {
    // Subject and body are resolved during composition because the click handler below cannot call
    // stringResource; they are captured by that handler.
    val subject = stringResource(R.string.onboarding_connect_section5_email_subject)
    val body = stringResource(R.string.onboarding_connect_section5_email_body)
    Column(
        modifier = Modifier.padding(8.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Help text above the support button, with 16 dp of space below it.
        Text(
            text = stringResource(R.string.onboarding_connect_section5_body),
            modifier = Modifier.padding(bottom = 16.dp),
            style = MaterialTheme.typography.bodyMedium
        )
        CallToAction(
            false,
            {
                // The tap is reported before the email app is started, so the caller has already
                // been told when the activity launches.
                onSupportButtonTapped(authState.authState)
                // ACTION_SENDTO with a mailto URI that carries no address restricts the chooser to
                // email clients. Subject and body go in as extras, and the user fills in the
                // recipient.
                context.startActivity(
                    Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"))
                        .putExtra(Intent.EXTRA_SUBJECT, subject)
                        .putExtra(Intent.EXTRA_TEXT, body)
                )
            },
            stringResource(R.string.onboarding_connect_section5_contact_support)
        )
    }
}
