/*
 * Runs the subscription screens inside MainActivity for a user already signed in by SignedInApp,
 * driving the paywall, the settings status card and the beta offer by their visible text. The rule
 * chain fixes the set-up order. SignedInApp connects first, then the TestWatcher moves the
 * onboarding version back for tests whose names start with betaOffer, and only then does the
 * compose rule launch the activity, so the offer is decided on the adjusted version. Assertions
 * read SubscriptionService flows and preferences straight from the container.
 */
package com.example.compose.jetsurvey.services

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.compose.jetsurvey.MainActivity
import com.example.compose.jetsurvey.R
import com.example.compose.jetsurvey.settings.databases.SignedInApp
import com.revenuecat.purchases.Purchases
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.rules.TestWatcher
import org.junit.runner.Description
import org.junit.runner.RunWith

/** Paywall, settings subscription card and beta tester offer through MainActivity. */
@RunWith(AndroidJUnit4::class)
class SubscriptionScreensTest {
    private val signedIn = SignedInApp()
    private val composeRule = createAndroidComposeRule<MainActivity>()
    // SignedInApp finished onboarding in this version (no beta offer); the offer's own test goes back one.
    private val olderOnboarding = object : TestWatcher() {
        override fun starting(d: Description) {
            // Matching by name prefix means any new betaOffer test also gets the older version.
            if (d.methodName.startsWith("betaOffer")) runBlocking { subscriptions.setOnboardingCompletedVersion("0.9") }
        }
    }

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(signedIn).around(olderOnboarding).around(composeRule)

    private val subscriptions get() = signedIn.app.container.subscriptionService
    private fun text(id: Int) = composeRule.activity.getString(id)
    /**
     * Returns false instead of failing when the text is absent, because it fetches all matches and
     * checks for an empty list.
     */
    private fun shown(text: String) = composeRule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
    private fun waitFor(text: String) = composeRule.waitUntil(10_000) { shown(text) }

    private fun click(text: String) {
        waitFor(text)
        composeRule.onNodeWithText(text).performClick()
        composeRule.waitForIdle()
    }

    @Test
    fun settingsCardOpensThePaywallWhereAPurchaseEndsUnpaid_trialAndProAreShown() {
        waitFor(text(R.string.note_view_note_placeholder))
        composeRule.onNodeWithContentDescription(text(R.string.accessibility_settings)).performClick()
        click(text(R.string.subscription_status_free))
        // A purchase here ends with the store-unavailable message, and the user stays free.
        click("Subscribe")
        waitFor("The store is not available on this device")
        assertEquals(false, subscriptions.hasAccessToProFeatures.value)
        assertEquals(SubscriptionStatus.FREE, subscriptions.subscriptionStatusFlow.value)
        click("Close") // back to settings, still free
        waitFor(text(R.string.paywall_upgrade_to_create_tags))

        // Claiming the free month directly moves the card to the trial status.
        runBlocking { subscriptions.claimBetaTesterFreeMonth() }
        waitFor(text(R.string.subscription_status_trial))
        // Granting pro and then checking again replaces the trial with pro.
        Purchases.grantEntitlementForTest(SubscriptionService.PRO_ENTITLEMENT)
        subscriptions.checkSubscriptionStatus()
        waitFor(text(R.string.subscription_status_pro))
    }

    @Test
    fun betaOfferClaimGivesATrialThatEndsAtItsStoredExpiry() {
        // The claim button shows at launch because the watcher set onboarding back to 0.9.
        click(text(R.string.action_claim))
        composeRule.waitUntil(10_000) { !shown(text(R.string.action_claim)) }
        assertEquals(true, subscriptions.hasAccessToProFeatures.value)
        assertEquals(SubscriptionStatus.TRIAL, subscriptions.subscriptionStatusFlow.value)

        val events = mutableListOf<AnalyticsEvent>()
        subscriptions.setAnalyticsService(object : IAnalyticsService {
            override fun profilePreference(property: String, value: Any) {}
            override fun increment(property: String, by: Double) {}
            override fun registerSuperProperty(property: String, value: Any) {}
            // Events are recorded under a lock because track may be called from a thread other
            // than the test's.
            override fun track(event: AnalyticsEvent) { synchronized(events) { events += event } }
        })
        val prefs = signedIn.app.container.preferencesService
        val status = PreferenceDataStoreConstants.subscription_status_key
        // The expiry is set one second in the past, so the next check ends the trial.
        runBlocking { prefs.putPreference(PreferenceDataStoreConstants.beta_tester_free_month_expires_at, (System.currentTimeMillis() - 1000).toString()) }
        repeat(2) { // each check ends by storing the status it found
            // Clearing the stored status first means "FREE" can only appear once this check has
            // stored its result.
            runBlocking { prefs.putPreference(status, "") }
            subscriptions.checkSubscriptionStatus()
            composeRule.waitUntil(10_000) { runBlocking { prefs.getFirstPreference(status, "") } == "FREE" }
        }
        assertEquals(false, subscriptions.hasAccessToProFeatures.value)
        assertEquals(SubscriptionStatus.FREE, subscriptions.subscriptionStatusFlow.value)
        // Two checks after expiry yield a single BetaTesterFreeMonth_Expired event, so expiry is
        // tracked once and not on every check.
        assertEquals(1, synchronized(events) { events.count { it is BetaTesterFreeMonth_Expired } })
    }
}
