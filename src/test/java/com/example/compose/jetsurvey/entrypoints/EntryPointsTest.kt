/*
 * Checks the two entry points besides the launcher: the quick settings tile and the device
 * control. Each service is built with Robolectric.buildService and called directly, as the system
 * would call it. The activities they start are read from the shadow application's queue of started
 * activities. collect subscribes to the control publishers by Flow's rules, so a test can read
 * what each one emits.
 */
package com.example.compose.jetsurvey.entrypoints

import android.app.Application
import android.service.controls.Control
import android.service.controls.actions.BooleanAction
import android.service.quicksettings.Tile
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.compose.jetsurvey.MainActivity
import com.example.compose.jetsurvey.controls.NotionControlsProvider
import com.example.compose.jetsurvey.quicksettings.QuickNoteTileService
import java.util.concurrent.Flow
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

@RunWith(AndroidJUnit4::class)
class EntryPointsTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()

    @Test
    fun tileGoesActiveAndClickOpensMainActivityFromTile() {
        // create() runs onCreate; onStartListening is then called by hand, as the system does when
        // the tile is shown.
        val tile = Robolectric.buildService(QuickNoteTileService::class.java).create().get()
        tile.onStartListening()
        assertEquals(Tile.STATE_ACTIVE, tile.qsTile.state)

        tile.onClick()
        // nextStartedActivity removes the intent from the queue, so the null check below proves
        // the activity was started exactly once.
        val started = shadowOf(app).nextStartedActivity
        assertEquals(MainActivity::class.java.name, started.component!!.className)
        assertEquals("tile", started.getStringExtra("source"))
        assertNull(shadowOf(app).nextStartedActivity) // opened once
    }

    @Test
    fun controlIsPublishedForItsIdOnlyAndItsActionOpensTheApp() {
        val provider = Robolectric.buildService(NotionControlsProvider::class.java).create().get()
        val all = collect(provider.createPublisherForAllAvailable())
        assertEquals(1, all.size)
        val control = all.single()
        assertEquals("Quick Notes", control.title)
        assertEquals("Write a quick note", control.subtitle)
        assertEquals("Quick notes into Notion", control.structure)
        // Asking for the control's own id returns that same control, while an unknown id returns
        // none.
        assertEquals(control.controlId, collect(provider.createPublisherFor(mutableListOf(control.controlId))).single().controlId)
        assertEquals(0, collect(provider.createPublisherFor(mutableListOf("another"))).size)

        var response: Int? = null
        // The response is checked straight after the call, so the consumer must be invoked before
        // performControlAction returns.
        provider.performControlAction(control.controlId, BooleanAction(control.controlId, true)) { response = it }
        assertEquals(android.service.controls.actions.ControlAction.RESPONSE_OK, response)
        assertEquals(MainActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        assertNull(shadowOf(app).nextStartedActivity)
    }

    /** Subscribes as Flow's protocol has it: a control only after onSubscribe and a request. */
    private fun collect(publisher: Flow.Publisher<Control>): List<Control> {
        val controls = mutableListOf<Control>()
        // Set in onSubscribe and asserted in onNext, so a publisher that emits before subscribing
        // fails the test.
        var requested = false
        publisher.subscribe(object : Flow.Subscriber<Control> {
            override fun onSubscribe(subscription: Flow.Subscription) {
                requested = true
                // Requests without limit, so every available control is delivered.
                subscription.request(Long.MAX_VALUE)
            }
            override fun onNext(item: Control) { assertTrue(requested); controls += item }
            // Rethrowing turns a publisher error into a test failure.
            override fun onError(throwable: Throwable) = throw throwable
            override fun onComplete() {}
        })
        // Read right after subscribe returns, so only controls delivered synchronously are
        // collected.
        return controls
    }
}
