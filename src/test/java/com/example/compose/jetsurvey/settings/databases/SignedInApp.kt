/*
 * Prepares a signed-in app as a JUnit ExternalResource. before runs ahead of the rules it wraps,
 * and after stops the server started in before. The order inside before matters: the keystore and
 * a cleared Room instance come first, then the onboarding preferences, then the OAuth flow. That
 * way the container's services see a finished onboarding and a new database.
 */
package com.example.compose.jetsurvey.settings.databases

import android.content.ContextWrapper
import android.content.Intent
import android.net.Uri
import androidx.test.core.app.ApplicationProvider
import com.example.compose.jetsurvey.InstantNotionApplication
import com.example.compose.jetsurvey.services.PreferenceDataStoreConstants
import com.example.compose.jetsurvey.storage.models.AppDatabase
import keystore.AndroidKeyStoreStandIn
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import notionstandin.NotionStandIn
import org.junit.rules.ExternalResource

/**
 * Outer rule for tests that start on the note screen: before MainActivity launches, the app connects
 * to the Notion stand-in through its own OAuth flow (prompt URI, redirect, token exchange, database
 * download) with onboarding already finished.
 */
class SignedInApp : ExternalResource() {
    lateinit var standIn: NotionStandIn
    val app: InstantNotionApplication get() = ApplicationProvider.getApplicationContext()

    override fun before() {
        AndroidKeyStoreStandIn.install()
        // Each test gets a new application, so its Room database must not be the last test's.
        AppDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
        standIn = NotionStandIn.start()
        val container = app.container
        runBlocking {
            container.preferencesService.putPreference(PreferenceDataStoreConstants.did_finish_onboarding_key, true)
            container.subscriptionService.setOnboardingCompletedVersion("1.0") // no beta tester offer
        }
        var prompt: Intent? = null
        container.notionService.authorizeWithNotion(object : ContextWrapper(app) {
            override fun startActivity(intent: Intent) { prompt = intent }
        })
        // authorize returns the redirect URI carrying the code, as a browser would deliver it.
        val redirect = standIn.authorize(prompt!!.data.toString())
        // MainActivity hands the redirect over on Dispatchers.IO, as done here.
        runBlocking(Dispatchers.IO) { container.notionService.handleNotionRedirect(Uri.parse(redirect)) }
    }

    /**
     * Runs after the inner rules, once the activity has finished.
     */
    override fun after() = standIn.stop()
}
