/*
 * Drives MainActivity end to end under Robolectric, with NotionStandIn answering the Notion calls
 * and AndroidKeyStoreStandIn installed before each test. Each test launches the activity through
 * ActivityScenario, and the empty compose rule attaches to whatever activity that scenario starts.
 * The Notion sign-in is played by hand. connectThroughBrowser taps through the welcome and connect
 * screens, takes the ACTION_VIEW intent the app started and lets NotionStandIn authorize it.
 * handBack then delivers the returned redirect to the running activity as a new intent.
 * Preferences written through the app container before launch decide which screen the activity
 * opens on.
 */
package com.example.compose.jetsurvey

import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.espresso.Espresso
import androidx.test.ext.junit.runners.AndroidJUnit4
import androidx.test.platform.app.InstrumentationRegistry
import com.example.compose.jetsurvey.services.PreferenceDataStoreConstants
import keystore.AndroidKeyStoreStandIn
import kotlinx.coroutines.runBlocking
import notionstandin.NotionStandIn
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

/** Start, onboarding (welcome → connect → success → note) and URL launch, driven through MainActivity. */
@RunWith(AndroidJUnit4::class)
class OnboardingNavigationTest {
    /**
     * An empty rule starts no activity of its own; every test launches one through launch, and the
     * rule finds that activity's compose content.
     */
    @get:Rule val composeRule = createEmptyComposeRule()
    private val app: InstantNotionApplication = ApplicationProvider.getApplicationContext()
    /**
     * A new instance is started in setUp and stopped in tearDown, so a setting such as
     * denyAuthorization lasts for one test only.
     */
    private lateinit var notion: NotionStandIn

    @Before fun setUp() {
        // Installed before any activity is launched in the test.
        AndroidKeyStoreStandIn.install()
        notion = NotionStandIn.start()
    }

    @After fun tearDown() = notion.stop()

    /**
     * Defaults to an explicit intent, as a launcher sends; the URL test passes an ACTION_VIEW
     * intent aimed at the same activity instead.
     */
    private fun launch(intent: Intent = Intent(app, MainActivity::class.java)) = ActivityScenario.launch<MainActivity>(intent)
    private fun text(id: Int) = composeRule.onNodeWithText(app.getString(id))
    /**
     * Polls for up to 15 s until some node shows the string, so a screen still loading after a
     * redirect or a preference write does not fail the test.
     */
    private fun waitForText(id: Int) = composeRule.waitUntil(15_000) {
        composeRule.onAllNodesWithText(app.getString(id)).fetchSemanticsNodes().isNotEmpty()
    }
    /**
     * The settings button's content description is what marks the note screen in these tests.
     */
    private fun waitForNoteScreen() = composeRule.waitUntil(15_000) {
        composeRule.onAllNodesWithContentDescription(app.getString(R.string.accessibility_settings)).fetchSemanticsNodes().isNotEmpty()
    }
    /**
     * Writes the same flag the first test reads back after onboarding, so the next launch skips
     * the welcome screen.
     */
    private fun markOnboarded() = runBlocking {
        app.container.preferencesService.putPreference(PreferenceDataStoreConstants.did_finish_onboarding_key, true)
    }

    /** Welcome → proceed → connect; returns where the browser lands after the Notion prompt. */
    private fun connectThroughBrowser(): String {
        text(R.string.onboarding_welcome_screen_proceed_button).performClick()
        // Requiring a click action as well as the text picks the button itself rather than any
        // other node showing the same string.
        composeRule.onNode(hasClickAction() and hasText(app.getString(R.string.onboarding_connect_existing_database_button))).performClick()
        // The tap starts the browser asynchronously; peeking waits without consuming, and
        // nextStartedActivity then takes the intent off the queue.
        composeRule.waitUntil { shadowOf(app).peekNextStartedActivity() != null }
        val prompt = shadowOf(app).nextStartedActivity
        assertTrue(prompt.action == Intent.ACTION_VIEW)
        // NotionStandIn answers the authorize URL as a browser would and returns the redirect URL
        // to hand back to the app.
        return notion.authorize(prompt.dataString!!)
    }

    /** The top bar's back arrow, beside the title. */
    private fun up(title: Int) = composeRule.onNode(hasClickAction() and hasAnySibling(hasText(app.getString(title))), useUnmergedTree = true).performClick()

    /**
     * Delivers the redirect to the activity that is already running through onNewIntent, rather
     * than launching a second one.
     */
    private fun ActivityScenario<MainActivity>.handBack(redirect: String) = onActivity {
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(it, Intent(Intent.ACTION_VIEW, Uri.parse(redirect)))
    }

    @Test fun freshInstallOnboardsIntoNoteScreen() {
        // Each note screen asks for the beta tester offer once the onboarding flag is stored; its
        // dialog would take the final back press, so this run has it seen already.
        runBlocking { app.container.preferencesService.putPreference(PreferenceDataStoreConstants.beta_tester_free_month_shown, true) }
        // First launch with no stored flag: welcome title and banner, then connect and success,
        // then the note screen with did_finish_onboarding stored as true.
        launch().use { scenario ->
            text(R.string.onboarding_welcome_screen_title).assertIsDisplayed()
            composeRule.onNodeWithContentDescription(app.getString(R.string.accessibility_notion_banner)).assertIsDisplayed()
            scenario.handBack(connectThroughBrowser())
            waitForText(R.string.onboarding_success_message)
            text(R.string.onboarding_proceed_button).performClick()
            waitForNoteScreen()
            assertTrue(runBlocking {
                app.container.preferencesService.getFirstPreference(PreferenceDataStoreConstants.did_finish_onboarding_key, false)
            })
            // Databases opened from the note screen and left with up: the note screen is all that is left.
            composeRule.onNodeWithText("Quick Notes").performClick()
            text(R.string.note_view_edit_databases).performClick()
            waitForText(R.string.settings_database_list_title)
            up(R.string.settings_database_list_title)
            waitForNoteScreen()
            // Taken out of onActivity so the finishing state can still be read after the back
            // press.
            lateinit var activity: MainActivity
            scenario.onActivity { activity = it }
            composeRule.waitForIdle()
            // Unlike pressBack, pressBackUnconditionally does not throw when the press closes the
            // activity, which is the outcome expected here.
            Espresso.pressBackUnconditionally()
            assertTrue(activity.isFinishing)
        }
        // Opened again in the same process (launcher, tile, device control): the note screen, not the welcome.
        composeRule.waitUntil(15_000) { app.container.notionService.authState.value.didFinishOnboarding }
        // The flag reaches the auth state asynchronously, so the wait above keeps this second
        // launch from racing it.
        launch().use { waitForNoteScreen() }
    }

    /**
     * Back from the success screen must not bring it up again when the auth state emits a second
     * time; the connect button shows instead.
     */
    @Test fun connectOpensTheSuccessScreenOnce() {
        launch().use { scenario ->
            scenario.handBack(connectThroughBrowser())
            waitForText(R.string.onboarding_success_message)
            // Storing the onboarding flag makes the auth state emit again.
            composeRule.waitUntil(15_000) { app.container.notionService.authState.value.didFinishOnboarding }
            // Idle first, so the recomposition caused by that second emission is done before back
            // is pressed.
            composeRule.waitForIdle()
            Espresso.pressBackUnconditionally()
            // Waits instead of asserting at once, because the screen change after back is not
            // complete when the press returns.
            composeRule.waitUntil(15_000) { composeRule.onAllNodesWithText(app.getString(R.string.onboarding_success_message)).fetchSemanticsNodes().isEmpty() }
            composeRule.onNode(hasClickAction() and hasText(app.getString(R.string.onboarding_connect_existing_database_button))).assertExists()
        }
    }

    @Test fun deniedAuthorizationShowsErrorOnConnectScreen() {
        // Set before launch, so the authorize call inside connectThroughBrowser yields a denial
        // redirect.
        notion.denyAuthorization = true
        launch().use { scenario ->
            scenario.handBack(connectThroughBrowser())
            waitForText(R.string.onboarding_connect_error)
            // Still on the connect screen, with the help section opened.
            text(R.string.onboarding_connect_section5_body).assertExists()
        }
    }

    @Test fun onboardedStartOpensNoteScreen() {
        markOnboarded()
        launch().use { waitForNoteScreen() }
    }

    @Test fun urlLaunchAfterOnboardingOpensDatabaseSettingsWithBackToNote() {
        markOnboarded()
        // Onboarding is already stored; a launch by a redirect URL with a stale code opens the
        // database list, and up from there returns to the note screen.
        launch(Intent(Intent.ACTION_VIEW, Uri.parse("${notion.baseUrl}/redirectv2?code=stale"), app, MainActivity::class.java)).use {
            waitForText(R.string.settings_database_list_title)
            up(R.string.settings_database_list_title)
            waitForNoteScreen()
        }
    }
}
