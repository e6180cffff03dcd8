/*
 * Tests the saved notes list through MainActivity, signed in through SignedInApp, with
 * NotionStandIn offline at first. Before each test two notes are written straight to the notes
 * repository. One is dated a day ago and never uploaded; the other is dated now and marked
 * uploaded with a page id and URL. openSavedNotes grants pro and opens the list. The tests then
 * check grouping and order by position on screen, the copy and open actions in each note's menu,
 * and that a sync uploads the pending note.
 */
package com.example.compose.jetsurvey.notes.savednotes

import android.content.ClipboardManager
import android.content.Intent
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.compose.jetsurvey.MainActivity
import com.example.compose.jetsurvey.R
import com.example.compose.jetsurvey.settings.databases.SignedInApp
import com.example.compose.jetsurvey.storage.models.notes.NoteDb
import com.revenuecat.purchases.Purchases
import java.util.Date
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

/** Saved notes through MainActivity, signed in to the Notion stand-in, with notes kept on two days. */
@RunWith(AndroidJUnit4::class)
class SavedNotesTest {
    private val signedIn = SignedInApp()
    private val rule = createAndroidComposeRule<MainActivity>()

    /**
     * SignedInApp wraps the activity rule, so the sign-in exists before MainActivity starts.
     */
    @get:Rule
    val chain: RuleChain = RuleChain.outerRule(signedIn).around(rule)

    private val container get() = signedIn.app.container
    /**
     * The link stored on today's note; both copy link and open in Notion must use it.
     */
    private val url = "https://notion.example/page-today"

    /**
     * Both notes share workspace, database and bot values, and the id feeds the content, so
     * note("today", ...) reads "today note".
     */
    private fun note(id: String, saved: Date) =
        NoteDb(id, "Penguin Workspace", "ws-1", "bot-1", "", null, "", saved, "Quick Notes", "db-notes", "$id note")

    @Before
    fun notesOnTwoDays() = runBlocking {
        // Taken offline first, so yesterday's note stays pending until the sync test goes online
        // again.
        signedIn.standIn.goOffline()
        // 86,400,000 ms is 24 hours, which places this note in the yesterday group.
        container.notesRepository.upsertItem(note("yesterday", Date(System.currentTimeMillis() - 86_400_000L)))
        container.notesRepository.upsertItem(note("today", Date()))
        // Only today's note gets a page and URL; yesterday's stays pending.
        container.notesRepository.markAsUploadedWithNotionInfo("today", Date(), "page-today", url)
    }

    private fun s(id: Int) = rule.activity.getString(id)
    private fun shows(text: String) = rule.waitUntil(10_000) { rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }
    /**
     * Waits for the text before clicking, then idles so the next step sees the click's result.
     */
    private fun tap(text: String) { shows(text); rule.onNodeWithText(text).performClick(); rule.waitForIdle() }
    // Lets the main looper run (coroutines resuming on Main) while waiting.
    private fun until(ms: Long = 10_000, condition: () -> Boolean) = rule.waitUntil(ms) { rule.waitForIdle(); condition() }
    /**
     * Top edges in root coordinates are compared to check order on screen.
     */
    private fun top(text: String) = rule.onNodeWithText(text).fetchSemanticsNode().boundsInRoot.top
    /**
     * The menu button is the clickable node next to the note's text.
     */
    private fun menuOf(content: String) = rule.onNode(hasClickAction() and hasAnySibling(hasText(content))).performClick()
    /**
     * Reads the first item of the primary clip and fails if nothing was copied.
     */
    private fun clipboard() = signedIn.app.getSystemService(ClipboardManager::class.java)!!.primaryClip!!.getItemAt(0).text.toString()

    private fun openSavedNotes(freeFirst: Boolean = false) {
        shows(s(R.string.note_view_note_placeholder))
        // A free user tapping history meets the paywall, which is closed before pro is granted.
        if (freeFirst) {
            rule.onNodeWithContentDescription(s(R.string.accessibility_history)).performClick()
            tap("Close")
        }
        Purchases.grantEntitlementForTest("pro")
        container.subscriptionService.checkSubscriptionStatus()
        until { container.subscriptionService.hasAccessToProFeatures.value }
        rule.onNodeWithContentDescription(s(R.string.accessibility_history)).performClick()
        // The yesterday header appearing shows the list has loaded.
        shows(s(R.string.saved_notes_date_yesterday))
    }

    @Test
    fun notesAreGroupedByDayNewestFirstAndFreeUsersGetThePaywall() {
        openSavedNotes(freeFirst = true)
        shows(s(R.string.saved_notes_date_today))
        // Expected order from top to bottom: today header, today note, yesterday header, yesterday
        // note.
        assertTrue(top(s(R.string.saved_notes_date_today)) < top("today note"))
        assertTrue(top("today note") < top(s(R.string.saved_notes_date_yesterday)))
        assertTrue(top(s(R.string.saved_notes_date_yesterday)) < top("yesterday note"))
        // Only the note not yet in Notion is marked pending.
        assertEquals(1, rule.onAllNodesWithText(s(R.string.saved_notes_pending_upload)).fetchSemanticsNodes().size)
        // The pending label sits below yesterday's note, so it belongs to that note.
        assertTrue(top(s(R.string.saved_notes_pending_upload)) > top("yesterday note"))
    }

    @Test
    fun copyAndOpenActOnTheNoteAndItsNotionLink() {
        openSavedNotes()
        menuOf("today note")
        tap(s(R.string.saved_notes_action_copy_note))
        shows(s(R.string.saved_notes_copy_note_success))
        // Copy note puts the note text on the clipboard.
        assertEquals("today note", clipboard())

        menuOf("today note")
        tap(s(R.string.saved_notes_action_copy_link))
        shows(s(R.string.saved_notes_copy_link_success))
        assertEquals(url, clipboard())

        menuOf("today note")
        tap(s(R.string.saved_notes_action_open_notion))
        // Open in Notion starts an ACTION_VIEW for the stored URL.
        val opened = shadowOf(signedIn.app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals(url, opened.dataString)

        // The pending note has no link: its menu offers the copy of the note only.
        menuOf("yesterday note")
        // Copy note showing proves the menu is open before the link actions are checked as absent.
        shows(s(R.string.saved_notes_action_copy_note))
        rule.onNodeWithText(s(R.string.saved_notes_action_copy_link)).assertDoesNotExist()
        rule.onNodeWithText(s(R.string.saved_notes_action_open_notion)).assertDoesNotExist()
    }

    @Test
    fun syncUploadsThePendingNoteWhichThenHasItsLink() {
        openSavedNotes()
        // Online again before the sync, so the pending note can be uploaded.
        signedIn.standIn.goOnline()
        tap(s(R.string.saved_notes_sync_button))
        // Well before the service's own queue pass (10 s after it starts), so the sync is what uploads.
        until(3_000) { signedIn.standIn.createdPages().size == 1 }
        // The new page lands in db-notes, and its URL is then stored on the note.
        val page = signedIn.standIn.createdPages().single()
        assertEquals("db-notes", page["parent"].asJsonObject["database_id"].asString)
        // Each poll reads the note's current notionUrl from the repository.
        until { runBlocking { container.notesRepository.getItemStream("yesterday").first()!!.notionUrl } == page["url"].asString }
        // Once the link is stored, no note is marked pending any more.
        rule.waitUntil(10_000) { rule.onAllNodesWithText(s(R.string.saved_notes_pending_upload)).fetchSemanticsNodes().isEmpty() }
    }
}
