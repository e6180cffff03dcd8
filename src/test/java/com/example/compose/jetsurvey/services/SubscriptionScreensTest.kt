package com.example.compose.jetsurvey.services

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.compose.jetsurvey.MainActivity
import com.example.compose.jetsurvey.R
import com.example.compose.jetsurvey.settings.databases.SignedInApp
import com.revenuecat.purchases.Purchases
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.rules.TestWatcher
import org.junit.runner.Description
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class SubscriptionScreensTest {
    private val signedIn = SignedInApp()
    private val composeRule = createAndroidComposeRule<MainActivity>()
    // Users who finished onboarding in this version get no beta offer, except in the offer's own test.
    private val noOffer = object : TestWatcher() {
        override fun starting(d: Description) {
            if (!d.methodName.startsWith("betaOffer")) runBlocking { subscriptions.setOnboardingCompletedVersion("1.0") }
        }
    }

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(signedIn).around(noOffer).around(composeRule)

    private val container get() = signedIn.app.container
    private val subscriptions get() = container.subscriptionService
    private fun text(id: Int) = composeRule.activity.getString(id)

    private fun waitFor(text: String) = composeRule.waitUntil(10_000) {
        composeRule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
    }

    private fun click(text: String) {
        waitFor(text)
        composeRule.onNodeWithText(text).performClick()
        composeRule.waitForIdle()
    }

    private fun clickIcon(description: String) {
        composeRule.waitUntil(10_000) {
            composeRule.onAllNodesWithContentDescription(description).fetchSemanticsNodes().isNotEmpty()
        }
        composeRule.onNodeWithContentDescription(description).performClick()
        composeRule.waitForIdle()
    }

    private fun saveNote(note: String, pages: Int) {
        composeRule.onNode(hasSetTextAction()).performTextInput(note)
        composeRule.onNodeWithText(text(R.string.note_view_save_button), substring = true).performClick()
        composeRule.waitUntil(10_000) { signedIn.standIn.createdPages().size == pages }
    }

    private fun grantPro() {
        Purchases.grantEntitlementForTest(SubscriptionService.PRO_ENTITLEMENT)
        subscriptions.checkSubscriptionStatus()
        composeRule.waitUntil(10_000) { subscriptions.hasAccessToProFeatures.value }
    }

    @Test
    fun freeUsersThirdNoteOfTheDayOpensThePaywallAndIsNotSaved() {
        waitFor(text(R.string.note_view_note_placeholder))
        saveNote("first", 1)
        waitFor(text(R.string.note_view_save_button) + " (1/2)")
        saveNote("second", 2)
        waitFor(text(R.string.note_view_save_button) + " (0/2)")
        composeRule.onNode(hasSetTextAction()).performTextInput("third")
        click(text(R.string.note_view_save_button) + " (0/2)")
        waitFor("Upgrade to Pro")
        assertEquals(2, signedIn.standIn.createdPages().size)
        assertEquals(2, runBlocking { container.notesRepository.getNotesCountSavedToday() })
    }

    @Test
    fun addTagOpensThePaywallForFreeUsersAndCreatesTheTagForPro() {
        waitFor(text(R.string.note_view_note_placeholder))
        clickIcon("Add Tag")
        // The paywall's close control returns to the note screen.
        click("Close")
        waitFor(text(R.string.note_view_note_placeholder))
        composeRule.onNodeWithText(text(R.string.note_view_create_tag_dialog_title)).assertDoesNotExist()

        grantPro()
        clickIcon("Add Tag")
        waitFor(text(R.string.note_view_create_tag_dialog_title))
        composeRule.onNode(hasSetTextAction() and hasText(text(R.string.note_view_create_tag_dialog_placeholder))).performTextInput("Later")
        click(text(R.string.note_view_create_tag_dialog_create))
        composeRule.waitUntil(10_000) {
            runBlocking { container.userCreatedTagsRepository.getAllTagsStream().first() }.any { it.name == "Later" }
        }
        waitFor("Later")
    }

    @Test
    fun savedNotesOpenThePaywallForFreeUsersAPurchaseEndsUnpaidAndProSeesTheList() {
        waitFor(text(R.string.note_view_note_placeholder))
        saveNote("kept note", 1)
        clickIcon(text(R.string.accessibility_history))
        click("Subscribe")
        waitFor("The store is not available on this device")
        assertEquals(false, subscriptions.hasAccessToProFeatures.value)
        assertEquals(SubscriptionStatus.FREE, subscriptions.subscriptionStatusFlow.value)
        click("Close")
        waitFor(text(R.string.note_view_note_placeholder))

        grantPro()
        clickIcon(text(R.string.accessibility_history))
        waitFor(text(R.string.saved_notes_title))
        waitFor("kept note")
    }

    @Test
    fun settingsCardOpensThePaywallForFreeUsersAndShowsTrialAndPro() {
        clickIcon(text(R.string.accessibility_settings))
        click(text(R.string.subscription_status_free))
        click("Close")
        waitFor(text(R.string.paywall_upgrade_to_create_tags))
        runBlocking { subscriptions.claimBetaTesterFreeMonth() }
        waitFor(text(R.string.subscription_status_trial))
        grantPro()
        waitFor(text(R.string.subscription_status_pro))
    }

    @Test
    fun betaOfferClaimGivesATrialThatEndsAtItsStoredExpiry() {
        waitFor(text(R.string.action_claim))
        click(text(R.string.action_claim))
        composeRule.waitUntil(10_000) { subscriptions.hasAccessToProFeatures.value }
        assertEquals(SubscriptionStatus.TRIAL, subscriptions.subscriptionStatusFlow.value)
        composeRule.onNodeWithText(text(R.string.action_claim)).assertDoesNotExist()

        val events = mutableListOf<AnalyticsEvent>()
        subscriptions.setAnalyticsService(object : IAnalyticsService {
            override fun profilePreference(property: String, value: Any) {}
            override fun increment(property: String, by: Double) {}
            override fun registerSuperProperty(property: String, value: Any) {}
            override fun track(event: AnalyticsEvent) { synchronized(events) { events += event } }
        })
        val prefs = container.preferencesService
        runBlocking { prefs.putPreference(PreferenceDataStoreConstants.beta_tester_free_month_expires_at, (System.currentTimeMillis() - 1000).toString()) }
        repeat(2) {
            // Each check ends by storing the status it computed.
            runBlocking { prefs.putPreference(PreferenceDataStoreConstants.subscription_status_key, "") }
            subscriptions.checkSubscriptionStatus()
            composeRule.waitUntil(10_000) {
                runBlocking { prefs.getFirstPreference(PreferenceDataStoreConstants.subscription_status_key, "") } == "FREE"
            }
        }
        assertEquals(false, subscriptions.hasAccessToProFeatures.value)
        assertEquals(SubscriptionStatus.FREE, subscriptions.subscriptionStatusFlow.value)
        assertEquals(1, synchronized(events) { events.count { it is BetaTesterFreeMonth_Expired } })
    }
}
