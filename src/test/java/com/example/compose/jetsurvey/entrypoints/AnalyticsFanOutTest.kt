/*
 * Checks that one call on the app's analytics service reaches both Mixpanel and Sentry, and that
 * an event failing to convert does not throw out of track. Mixpanel is pointed at an HttpServer in
 * this process on a free port, which decodes each upload into uploads. Sentry is initialised with
 * callbacks that record breadcrumbs and captured events, and its beforeSend returns null so
 * nothing is sent. The test tracks a series of events and reads back super properties, breadcrumbs
 * and captured errors. Finally it flushes Mixpanel and polls the server until the batch arrives.
 */
package com.example.compose.jetsurvey.entrypoints

import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.compose.jetsurvey.InstantNotionApplication
import com.example.compose.jetsurvey.services.AnalyticsEvent
import com.example.compose.jetsurvey.services.Auth_ExchangingCode_Failure
import com.example.compose.jetsurvey.services.MixpanelEvent
import com.example.compose.jetsurvey.services.MixpanelEventConvertible
import com.example.compose.jetsurvey.services.OpenSavedNotesClicked
import com.mixpanel.android.mpmetrics.MixpanelAPI
import com.sun.net.httpserver.HttpServer
import io.sentry.Breadcrumb
import io.sentry.Sentry
import io.sentry.SentryEvent
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.Base64
import java.util.concurrent.CopyOnWriteArrayList
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class AnalyticsFanOutTest {
    /**
     * Written on the server's handler thread and read on the test thread, hence a thread-safe
     * list.
     */
    private val uploads = CopyOnWriteArrayList<String>()
    /**
     * Port 0 asks the system for a free port, read back through address.port when Mixpanel's
     * server URL is set.
     */
    private val mixpanelServer = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { exchange ->
            val form = URLDecoder.decode(exchange.requestBody.readBytes().decodeToString(), "UTF-8")
            uploads += Base64.getDecoder().decode(form.substringAfter("data=").substringBefore('&')).decodeToString()
            // Answers 200 with a one-byte body; the declared length of 1 matches the single byte
            // written next.
            exchange.sendResponseHeaders(200, 1)
            exchange.responseBody.use { it.write('1'.code) }
        }
        start()
    }

    @After
    fun tearDown() {
        // Closed after the test so Sentry's setup here does not carry into later tests.
        Sentry.close()
        mixpanelServer.stop(0)
    }

    /** An event whose conversion fails: every backend meets the failure, the caller must not. */
    private class BrokenEvent : AnalyticsEvent, MixpanelEventConvertible {
        override fun getMixpanelEvent(): MixpanelEvent = throw IllegalStateException("broken")
    }

    @Test
    fun eachCallReachesMixpanelAndSentryAndFailuresStayInside() {
        keystore.AndroidKeyStoreStandIn.install()
        val crumbs = CopyOnWriteArrayList<Breadcrumb>()
        val captured = CopyOnWriteArrayList<SentryEvent>()
        Sentry.init { options ->
            options.dsn = "http://key@127.0.0.1:9/1"
            options.setBeforeBreadcrumb { crumb, _ -> crumbs += crumb; crumb }
            // Returning null drops the event once it is recorded, so nothing is sent to the DSN.
            options.setBeforeSend { event, _ -> captured += event; null }
        }
        val app = InstantNotionApplication.instance
        val mixpanel = MixpanelAPI.getInstance(app, "YOUR_MIXPANEL_TOKEN", true)
        mixpanel.setServerURL("http://127.0.0.1:${mixpanelServer.address.port}")
        val analytics = app.container.analyticsService

        // Tracked first: if its failure escaped, the test would end here, and the calls after it
        // show the service still works afterwards.
        analytics.track(BrokenEvent())
        analytics.registerSuperProperty("plan", "free")
        analytics.profilePreference("separate_title", true)
        analytics.track(OpenSavedNotesClicked())
        analytics.track(Auth_ExchangingCode_Failure("bad code"))

        // ProSubscriptionActive is expected as false although this test never registers it.
        assertEquals(false, mixpanel.superProperties.get("ProSubscriptionActive"))
        assertEquals("free", mixpanel.superProperties.get("plan"))
        // Among INFO-level breadcrumbs only OpenSavedNotesClicked appears; the other tracked
        // events leave none at that level.
        assertEquals(listOf("OpenSavedNotesClicked"), crumbs.filter { it.level == io.sentry.SentryLevel.INFO }.map { it.category })
        // The failure event reaches Sentry as exactly one captured event whose throwable carries
        // the message, tagged with the super property registered earlier.
        assertTrue(captured.single().throwable!!.message!!.contains("bad code"))
        assertEquals("free", captured.single().tags!!["plan"])

        mixpanel.flush()
        val deadline = System.currentTimeMillis() + 10_000
        // Polls for up to 10 s, because flush returns before the upload reaches the server.
        while (System.currentTimeMillis() < deadline && uploads.none { "OpenSavedNotesClicked" in it }) {
            Thread.sleep(100)
        }
        // The event and the super property must appear in the same upload; on failure, the message
        // lists every upload received.
        assertTrue(uploads.toString(), uploads.any { "OpenSavedNotesClicked" in it && "\"plan\":\"free\"" in it })
    }
}
