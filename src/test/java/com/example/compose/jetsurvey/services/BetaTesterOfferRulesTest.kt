/*
 * Checks which combinations of onboarding, offer flags and entitlement make SubscriptionService
 * offer the beta tester free month, using the services from the app's own container. Each step
 * writes one preference and then asks shouldShowBetaTesterOffer again, so every assertion depends
 * on the writes before it.
 */
package com.example.compose.jetsurvey.services

import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.compose.jetsurvey.InstantNotionApplication
import com.revenuecat.purchases.Purchases
import keystore.AndroidKeyStoreStandIn
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class BetaTesterOfferRulesTest {
    @Test
    fun offerGoesOnlyToFreeUsersWhoFinishedOnboardingBeforeThisVersionAndNeverSawIt() = runBlocking {
        AndroidKeyStoreStandIn.install()
        val container = ApplicationProvider.getApplicationContext<InstantNotionApplication>().container
        val prefs = container.preferencesService
        val subscriptions = container.subscriptionService
        // Written, not left unset: a first DataStore read racing the service's start-up write can fail.
        prefs.putPreference(PreferenceDataStoreConstants.did_finish_onboarding_key, false)
        assertFalse(subscriptions.shouldShowBetaTesterOffer())

        // With onboarding finished and no completed version set yet, the offer shows.
        prefs.putPreference(PreferenceDataStoreConstants.did_finish_onboarding_key, true)
        assertTrue(subscriptions.shouldShowBetaTesterOffer())
        // Versions before 1.0 qualify, while 1.0 and 1.0.0 are treated alike. Anything later, down
        // to a bare "2", does not qualify.
        for ((version, shown) in listOf("0.9" to true, "0.10.5" to true, "1.0" to false, "1.0.0" to false, "1.1" to false, "2" to false)) {
            subscriptions.setOnboardingCompletedVersion(version)
            // The version doubles as the assertion message, so a failure names the case that
            // broke.
            assertEquals(version, shown, subscriptions.shouldShowBetaTesterOffer())
        }

        // This goes back to a qualifying version, so the two flags below are the only thing that
        // changes.
        subscriptions.setOnboardingCompletedVersion("0.9")
        prefs.putPreference(PreferenceDataStoreConstants.beta_tester_free_month_shown, true)
        assertFalse(subscriptions.shouldShowBetaTesterOffer())
        prefs.putPreference(PreferenceDataStoreConstants.beta_tester_free_month_shown, false)
        prefs.putPreference(PreferenceDataStoreConstants.beta_tester_free_month_claimed, true)
        assertFalse(subscriptions.shouldShowBetaTesterOffer())
        prefs.putPreference(PreferenceDataStoreConstants.beta_tester_free_month_claimed, false)
        // Clearing both flags brings the offer back, which shows that each flag alone blocks it.
        assertTrue(subscriptions.shouldShowBetaTesterOffer())

        // checkSubscriptionStatus runs after the grant so the service's status reflects the pro
        // entitlement before the offer is asked for.
        Purchases.grantEntitlementForTest(SubscriptionService.PRO_ENTITLEMENT)
        subscriptions.checkSubscriptionStatus()
        assertFalse(subscriptions.shouldShowBetaTesterOffer())
    }
}
