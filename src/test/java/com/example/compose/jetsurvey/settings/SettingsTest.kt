/*
 * Starts MainActivity for a user signed in by SignedInApp and walks from the note screen into
 * settings. It checks the workspace line, the free subscription card, the title/body toggle and
 * the licenses list. The toggle test follows its preference all the way to the page the
 * NotionStandIn server receives. The licenses test compares the on-screen order with the names in
 * the app's libraries.json asset.
 */
package com.example.compose.jetsurvey.settings

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.espresso.Espresso
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.compose.jetsurvey.MainActivity
import com.example.compose.jetsurvey.R
import com.example.compose.jetsurvey.services.PreferenceDataStoreConstants
import com.example.compose.jetsurvey.settings.databases.SignedInApp
import com.google.gson.JsonParser
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/** Settings and licenses, reached from the note screen of a signed-in free user. */
@RunWith(AndroidJUnit4::class)
class SettingsTest {
    private val signedIn = SignedInApp()
    private val rule = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val chain: RuleChain = RuleChain.outerRule(signedIn).around(rule)

    private val container get() = signedIn.app.container
    private fun s(id: Int) = rule.activity.getString(id)
    /**
     * Waits up to 10 s and fails if the text never appears.
     */
    private fun shows(text: String) = rule.waitUntil(10_000) { rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }
    private fun tap(text: String) { shows(text); rule.onNodeWithText(text).performClick(); rule.waitForIdle() }
    // Lets the main looper run (coroutines resuming on Main) while waiting.
    private fun until(condition: () -> Boolean) = rule.waitUntil(10_000) { rule.waitForIdle(); condition() }
    /**
     * The node's vertical position in the root, used to compare list order.
     */
    private fun top(text: String) = rule.onNodeWithText(text).fetchSemanticsNode().boundsInRoot.top

    private fun openSettings() {
        shows(s(R.string.note_view_note_placeholder))
        rule.onNodeWithContentDescription(s(R.string.accessibility_settings)).performClick()
        // The workspace line confirms that settings opened with the signed-in workspace's name.
        shows(s(R.string.settings_workspace) + ": Penguin Workspace")
    }

    @Test
    fun settingsShowWorkspaceFreeCardOpensPaywallAndTitleBodyToggleIsStoredAndUsed() {
        openSettings()
        tap(s(R.string.subscription_status_free))
        tap("Close")

        // onNode requires exactly one toggleable node, the title/body switch; turning it off
        // stores false.
        rule.onNode(isToggleable()).performClick()
        // With true as the default, a value that is missing or still true keeps the wait going.
        until { !runBlocking { container.preferencesService.getFirstPreference(PreferenceDataStoreConstants.separate_title_and_body_key, true) } }
        // The next upload keeps both lines in the title instead of splitting off a body.
        Espresso.pressBack()
        shows(s(R.string.note_view_note_placeholder))
        rule.onNode(hasSetTextAction()).performTextInput("Groceries\nmilk")
        rule.onNodeWithText(s(R.string.note_view_save_button), substring = true).performClick()
        // Waits until exactly one page has been created, the one for the note just saved.
        until { signedIn.standIn.createdPages().size == 1 }
        val page = signedIn.standIn.createdPages().single()
        assertEquals("Groceries\nmilk", page["properties"].asJsonObject["title"].asJsonObject["title"].asJsonArray[0]
            .asJsonObject["text"].asJsonObject["content"].asString)
        // A missing children array counts as empty.
        assertTrue(page["children"]?.asJsonArray?.isEmpty ?: true)
    }

    // A tall screen shows the licenses row and eight libraries without scrolling.
    @Test @Config(qualifiers = "h1000dp")
    fun licensesListTheLibrariesOfTheAssetSortedByName() {
        openSettings()
        tap(s(R.string.licenses_title))
        // The asset is read from the source tree, relative to the directory the tests run in.
        val names = JsonParser.parseString(File("src/main/assets/libraries.json").readText()).asJsonArray
            .map { it.asJsonObject["name"].asString }.sortedBy { it.lowercase() }
        shows(names[0])
        val tops = names.take(8).map { top(it) }
        // Ascending tops mean the rows appear in name order.
        assertEquals(tops.sorted(), tops)
    }
}
