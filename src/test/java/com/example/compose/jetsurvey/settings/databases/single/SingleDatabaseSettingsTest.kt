/*
 * Drives the app from the note screen's tags hint into the single database settings screen and
 * checks that a tags column picked there is stored for Quick Notes. The rule chain runs signedIn
 * first. Then noTagsColumn writes an empty tags column for db-notes through the app's own
 * repository. Only after that does composeRule launch MainActivity, so the hint is already there
 * on the first composition.
 */
package com.example.compose.jetsurvey.settings.databases.single

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.espresso.Espresso
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.compose.jetsurvey.MainActivity
import com.example.compose.jetsurvey.settings.databases.SignedInApp
import com.example.compose.jetsurvey.storage.models.databaseSettings.DatabaseSettingsDb
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.runner.RunWith

/** Single database settings, opened from the note screen's tags hint. */
@RunWith(AndroidJUnit4::class)
class SingleDatabaseSettingsTest {
    private val signedIn = SignedInApp()
    private val composeRule = createAndroidComposeRule<MainActivity>()

    // Quick Notes starts with no tags column, so the note screen shows the tags hint.
    private val noTagsColumn = object : ExternalResource() {
        override fun before() = runBlocking(Dispatchers.IO) {
            signedIn.app.container.databaseSettingsRepository.upsertItem(DatabaseSettingsDb("db-notes", ""))
        }
    }

    /**
     * noTagsColumn reads signedIn.app, so signedIn must wrap it. Placing composeRule outside
     * noTagsColumn would launch the activity before the empty tags column is written.
     */
    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(signedIn).around(noTagsColumn).around(composeRule)

    /**
     * Polls until every given text has at least one semantics node, so all the texts must be
     * present at the same time. A text that never appears fails the test with a timeout after 10
     * seconds.
     */
    private fun waitFor(vararg texts: String) = composeRule.waitUntil(10_000) {
        texts.all { composeRule.onAllNodesWithText(it).fetchSemanticsNodes().isNotEmpty() }
    }

    @Test
    fun tagsColumnChosenThereIsStoredAndTheNoteScreenTagsFollowIt() {
        waitFor("Configure")
        composeRule.onNodeWithText("Configure").performClick()
        // Only the select and multi-select columns of Quick Notes are offered.
        waitFor("Tags column", "None")
        // Tapping the current value, None, opens the list of column choices.
        composeRule.onNodeWithText("None").performClick()
        waitFor("Tags", "Status")
        assertEquals(0, composeRule.onAllNodesWithText("Name").fetchSemanticsNodes().size)
        composeRule.onNodeWithText("Status").performClick()
        waitFor("Status")
        val settings = signedIn.app.container.databaseSettingsRepository
        // The choice is stored as the property id status-prop, not as the shown name Status.
        // Reading the first value of the stream on IO checks the stored row itself, not just the
        // screen.
        assertEquals("status-prop", runBlocking(Dispatchers.IO) { settings.getItemStream("db-notes").first()?.tagsColumn })

        // Back leaves settings, and Open and Done appearing together show that the note screen is
        // back.
        Espresso.pressBack()
        waitFor("Open", "Done")
    }
}
