/*
 * Walks the databases settings from the note screen of a signed-in free user with two databases.
 * It switches the active database, clears its tags column, starts a reconnect, and opens and
 * closes the paywall from the locked section. Each change is confirmed in the container's
 * preferences or databaseSettingsRepository before the test moves on. The final return to the note
 * screen checks that it follows the new active database.
 */
package com.example.compose.jetsurvey.settings.databases

import android.content.Intent
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.espresso.Espresso
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.compose.jetsurvey.MainActivity
import com.example.compose.jetsurvey.R
import com.example.compose.jetsurvey.services.PreferenceDataStoreConstants
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w360dp-h1000dp") // the whole settings list fits, so every item is composed
class SettingsDatabasesTest {
    private val signedIn = SignedInApp()
    private val composeRule = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(signedIn).around(composeRule)

    private fun text(id: Int) = composeRule.activity.getString(id)

    private fun waitFor(text: String) = composeRule.waitUntil(10_000) {
        composeRule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
    }

    /**
     * Clicks the last matching node, because the same text, such as a database name, can appear in
     * more than one node; with two matches, index 1 is clicked.
     */
    private fun clickLast(text: String) {
        waitFor(text)
        val nodes = composeRule.onAllNodesWithText(text)
        nodes[nodes.fetchSemanticsNodes().size - 1].performClick()
        composeRule.waitForIdle()
    }

    @Test
    fun databasesSettingsChangeActiveDatabaseAndTagsColumnReconnectAndShowLockedSection() {
        val container = signedIn.app.container
        // Note screen → database dropdown → edit-databases entry opens the databases settings.
        clickLast("Quick Notes")
        clickLast(text(R.string.note_view_edit_databases))

        // Signed in, free, two databases: the locked section and both databases are listed.
        waitFor(text(R.string.paywall_locked_section_organize_title))
        waitFor("Tags")
        // Opens the active-database picker, which lists Journal.
        clickLast("Quick Notes")
        waitFor("Journal")
        clickLast("Journal")
        // Waits until the switch is stored as db-journal.
        composeRule.waitUntil(10_000) {
            runBlocking { container.preferencesService.getFirstPreference(PreferenceDataStoreConstants.LAST_ACTIVE_DATABASE_ID, "") } == "db-journal"
        }
        // The tags column of the newly active database (Mood, chosen on download) is shown; pick none.
        clickLast("Mood")
        // Choosing none stores an empty tags column for db-journal.
        clickLast(text(R.string.settings_database_config_tags_property_none))
        composeRule.waitUntil(10_000) {
            runBlocking { container.databaseSettingsRepository.getItemStream("db-journal").first()?.tagsColumn } == ""
        }

        // Reconnect starts the OAuth prompt of the stand-in.
        clickLast(text(R.string.settings_tasks_connect_tasks_action))
        // Robolectric records the launched intent instead of opening it, and nextStartedActivity
        // returns it.
        val prompt = shadowOf(signedIn.app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, prompt.action)
        assertTrue(prompt.dataString!!.startsWith(signedIn.standIn.baseUrl + "/v1/oauth/authorize"))

        // Unlock opens the paywall; closing it returns here.
        clickLast(text(R.string.paywall_learn_more_pro))
        waitFor("Upgrade to Pro")
        // Going back from the paywall returns to the databases settings.
        Espresso.pressBack()
        waitFor(text(R.string.paywall_locked_section_organize_title))

        // Back on the note screen: the active database follows, with no tags column its hint shows.
        Espresso.pressBack()
        waitFor(text(R.string.note_view_tags_config_hint))
        composeRule.onNodeWithText("Journal").assertExists()
    }
}
