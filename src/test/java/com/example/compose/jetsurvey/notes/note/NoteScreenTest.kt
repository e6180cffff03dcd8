/*
 * Exercises the note screen through MainActivity with SignedInApp as the outer rule, so the app is
 * signed in and NotionStandIn serves databases before the activity starts. Tests type into the
 * single text field and tap chips by their text. They then check the screen, the pages
 * NotionStandIn received, and what the repositories and preferences stored. grantPro grants the
 * "pro" entitlement and waits for the subscription service to report access. Without it a test
 * runs as a free user, whose extra features open the paywall.
 */
package com.example.compose.jetsurvey.notes.note

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.assertIsNotSelected
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.getBoundsInRoot
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import androidx.test.espresso.Espresso
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.compose.jetsurvey.InstantNotionApplication
import com.example.compose.jetsurvey.MainActivity
import com.example.compose.jetsurvey.R
import com.example.compose.jetsurvey.services.PreferenceDataStoreConstants
import com.example.compose.jetsurvey.settings.databases.SignedInApp
import com.revenuecat.purchases.Purchases
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith

/** The note screen, driven through MainActivity after onboarding against the Notion stand-in. */
@RunWith(AndroidJUnit4::class)
class NoteScreenTest {
    private val app: InstantNotionApplication = ApplicationProvider.getApplicationContext()
    private val container get() = app.container
    /**
     * Owns NotionStandIn for the test; standIn reads it through this object on every use.
     */
    private val signedIn = SignedInApp()
    private val standIn get() = signedIn.standIn

    private val rule = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val chain: RuleChain = RuleChain.outerRule(signedIn).around(rule)

    private fun s(id: Int) = app.getString(id)
    /**
     * Polls for up to 10 s; with substring set, a label that carries more text, such as the save
     * button with its counter, also matches.
     */
    private fun shows(text: String, substring: Boolean = false) = rule.waitUntil(10_000) {
        rule.onAllNodesWithText(text, substring = substring).fetchSemanticsNodes().isNotEmpty()
    }
    private fun tap(text: String) = rule.onNodeWithText(text).performClick()
    private fun chip(text: String): SemanticsNodeInteraction = rule.onNodeWithText(text)
    /**
     * While no dialog is open, the note field is the only node with a set-text action.
     */
    private fun noteField() = rule.onNode(hasSetTextAction())
    /**
     * Exact match on the save label plus its suffix: "" when no counter shows, " (1/2)" after one
     * note today.
     */
    private fun saveLabel(limit: String) = shows(s(R.string.note_view_save_button) + limit)
    private fun grantPro() {
        Purchases.grantEntitlementForTest("pro")
        // The status is checked again after the grant, and the wait covers the asynchronous update
        // of hasAccessToProFeatures.
        container.subscriptionService.checkSubscriptionStatus()
        rule.waitUntil(10_000) { container.subscriptionService.hasAccessToProFeatures.value }
    }
    /**
     * Closing the paywall must lead back to the note screen, which the save label shows.
     */
    private fun paywallThenClose() {
        shows("Upgrade to Pro")
        tap("Close")
        shows(s(R.string.note_view_save_button), substring = true)
    }

    @Test
    fun freeUserSavesNotesOnlineAndQueued_limitLabelCountsDown_proFeaturesOpenThePaywall() {
        shows("Quick Notes")
        saveLabel("") // no note yet today
        // The first line ends up in the page properties and the second in its body, as the checks
        // below show.
        noteField().performTextInput("Buy milk\nand eggs")
        tap("Idea"); tap("Todo")
        tap(s(R.string.note_view_save_button))

        shows(s(R.string.note_view_saved_popup))
        shows(s(R.string.saved_notes_open_in_notion))
        // One note saved online leaves one of the two daily saves, shown as (1/2).
        saveLabel(" (1/2)")
        // The field is emptied after a successful save.
        assertEquals("", noteField().fetchSemanticsNode().config[SemanticsProperties.EditableText].text)
        shows(s(R.string.note_view_note_placeholder))
        // Exactly one page was created, in db-notes, with the text and both tags among its
        // properties.
        val page = standIn.createdPages().single()
        assertEquals("db-notes", page.getAsJsonObject("parent")["database_id"].asString)
        val properties = page.getAsJsonObject("properties").toString()
        assertTrue(properties, "Buy milk" in properties && "Idea" in properties && "Todo" in properties)
        assertTrue(page["children"].toString(), "and eggs" in page["children"].toString())

        // Offline, a save still counts against the daily limit: the note is kept locally as not
        // uploaded, and the label drops to (0/2).
        standIn.goOffline()
        noteField().performTextInput("Call the vet")
        tap(s(R.string.note_view_save_button) + " (1/2)")
        shows(s(R.string.note_view_warning_popup_offline))
        saveLabel(" (0/2)")
        // The queued note is stored as not uploaded, and NotionStandIn still holds only the first
        // page.
        assertEquals(listOf("Call the vet"), runBlocking(Dispatchers.IO) { container.notesRepository.getNotUploadedNotes().map { it.content } })
        assertEquals(1, standIn.createdPages().size)

        // The third note of the day opens the paywall and stays in the field.
        noteField().performTextInput("Third")
        // At (0/2) a further save opens the paywall instead of saving.
        tap(s(R.string.note_view_save_button) + " (0/2)")
        paywallThenClose()
        shows("Third")
        // Creating tags and saved notes are pro features.
        rule.onNodeWithContentDescription("Add Tag").performClick()
        paywallThenClose()
        rule.onNodeWithContentDescription(s(R.string.accessibility_history)).performClick()
        paywallThenClose()

        grantPro()
        saveLabel("") // pro users have no limit
    }

    @Test
    fun proUserPicksDatabasesAndTagsFollowTheirPropertyType() {
        // Tags stored before the screen loads them; "idea" differs only in case from an existing
        // option.
        runBlocking(Dispatchers.IO) {
            val tags = container.userCreatedTagsRepository
            tags.createTag("idea", "db-notes", "tags-prop", "ws-1") // already a Notion option
            tags.createTag("Errand", "db-notes", "tags-prop", "ws-1")
        }
        grantPro()
        shows("Errand")
        // The stored "idea" adds no second chip next to Idea, counted without regard to case.
        rule.onAllNodesWithText("Idea", ignoreCase = true).assertCountEquals(1)
        val work = chip("Work").getBoundsInRoot()
        val errand = chip("Errand").getBoundsInRoot()
        // Errand is lower than Work or to its right, so tags created in the app follow the
        // database's own options.
        assertTrue(errand.top > work.top || errand.left > work.left) // Notion options first

        // MULTISELECT toggles each tag.
        tap("Idea"); tap("Todo")
        // Multi-select keeps both tags; tapping Idea again deselects only Idea.
        chip("Idea").assertIsSelected(); chip("Todo").assertIsSelected()
        tap("Idea")
        chip("Idea").assertIsNotSelected(); chip("Todo").assertIsSelected()

        // Another database is stored as the active one; coming back, the tags chosen before are cleared.
        tap("Quick Notes"); tap("Journal")
        // Happy is an option of the Journal database, so its appearance shows that database is now
        // active.
        shows("Happy")
        // The chosen database is persisted under LAST_ACTIVE_DATABASE_ID.
        assertEquals("db-journal", runBlocking(Dispatchers.IO) {
            container.preferencesService.getFirstPreference(PreferenceDataStoreConstants.LAST_ACTIVE_DATABASE_ID, "")
        })
        tap("Journal"); tap("Quick Notes")
        shows("Todo")
        chip("Todo").assertIsNotSelected()

        // A SELECT property keeps one tag.
        tap("Quick Notes"); tap("Journal")
        shows("Happy")
        tap("Happy"); chip("Happy").assertIsSelected()
        // Selecting Sad replaces Happy, and tapping the selected tag again clears it.
        tap("Sad"); chip("Sad").assertIsSelected(); chip("Happy").assertIsNotSelected()
        tap("Sad"); chip("Sad").assertIsNotSelected()

        // The last entry opens the databases settings.
        tap("Journal"); tap(s(R.string.note_view_edit_databases))
        shows(s(R.string.settings_database_list_title))
    }

    @Test
    fun proUserCreatesATagInTheDialog_andOpensSavedNotesAndSettings() {
        // Granted first, since the Add Tag button otherwise opens the paywall.
        grantPro()
        shows("Work")
        rule.onNodeWithContentDescription("Add Tag").performClick()
        shows(s(R.string.note_view_create_tag_dialog_title))
        val name = rule.onNode(hasSetTextAction() and hasAnyAncestor(isDialog()))
        val create = rule.onNodeWithText(s(R.string.note_view_create_tag_dialog_create))
        create.assertIsNotEnabled() // empty
        // 41 characters are refused and 40 are accepted below, so a name may have at most 40; "
        // work " is refused as a duplicate of Work once trimmed and compared without case.
        name.performTextInput("x".repeat(41)); create.assertIsNotEnabled()
        name.performTextClearance(); name.performTextInput(" work "); create.assertIsNotEnabled() // duplicate
        name.performTextClearance(); name.performTextInput("x".repeat(40)); create.assertIsEnabled()
        name.performTextClearance(); name.performTextInput("Errand")
        create.performClick()

        // The dialog closes after creation, and the new chip shows as already selected.
        rule.waitUntil(10_000) { rule.onAllNodes(isDialog()).fetchSemanticsNodes().isEmpty() }
        shows("Errand")
        chip("Errand").assertIsSelected()
        // The single stored tag carries the active database and its tags property ids.
        val stored = runBlocking(Dispatchers.IO) { container.userCreatedTagsRepository.getAllTagsStream().first() }.single()
        assertEquals(listOf("Errand", "db-notes", "tags-prop"), listOf(stored.name, stored.databaseId, stored.tagsPropertyId))

        rule.onNodeWithContentDescription(s(R.string.accessibility_history)).performClick()
        shows(s(R.string.saved_notes_title))
        // Back from saved notes returns to the note screen, where settings opens and shows the
        // workspace name.
        Espresso.pressBack()
        rule.onNodeWithContentDescription(s(R.string.accessibility_settings)).performClick()
        shows("Penguin Workspace", substring = true)
    }
}
