/*
 * Runs the app as a recorded walkthrough rather than a check. The rule launches MainActivity,
 * NotionStandIn is started once for the class, and start taps each clickable text listed in the
 * start.taps system property in turn. After the launch and after every tap, show waits until the
 * screen's texts stop changing and plays the browser whenever the app started an ACTION_VIEW
 * activity. It then prints the texts and writes a PNG of the window under target/start. Nothing is
 * asserted; the console log and the images are the output.
 */
package com.example.compose.jetsurvey

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import androidx.test.platform.app.InstrumentationRegistry
import com.example.compose.jetsurvey.services.NotionAuthState
import java.io.File
import keystore.AndroidKeyStoreStandIn
import notionstandin.NotionStandIn
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/**
 * The start: launches MainActivity as a launcher does, against the local Notion stand-in, prints the
 * screen's texts and saves a PNG. Taps (clickable nodes, by text): -Dstart.taps="Get started|Connect to Notion".
 * When the app opens the Notion authorize page, this plays the browser and hands the redirect back.
 */
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Start {
    /**
     * The activity is launched before the test body runs, so show(0, "start") records the first
     * screen.
     */
    @get:Rule val composeRule = createAndroidComposeRule<MainActivity>()

    companion object {
        // Shared by the class: started before the first test and stopped after the last.
        lateinit var notion: NotionStandIn

        @BeforeClass @JvmStatic fun setUp() {
            AndroidKeyStoreStandIn.install()
            notion = NotionStandIn.start()
        }

        @AfterClass @JvmStatic fun tearDown() = notion.stop()
    }

    @Test fun start() {
        // Clears images from earlier runs so the folder holds only this run's numbered steps.
        File("target/start").deleteRecursively()
        show(0, "start")
        // An unset property gives an empty string, which the blank filter drops, so only step 0 is
        // recorded; "Get started|Connect to Notion" adds steps 1 and 2.
        System.getProperty("start.taps").orEmpty().split('|').filter { it.isNotBlank() }.forEachIndexed { i, text ->
            composeRule.onAllNodes(hasText(text) and hasClickAction()).onFirst().performClick()
            show(i + 1, text)
        }
    }

    /** Lets the app settle (playing the browser if it opened one), then prints the texts and saves a PNG. */
    private fun show(step: Int, name: String) {
        var last = emptyList<String>()
        var stable = 0
        // Settled means five passes in a row that yield the same text list, each pass at least 100
        // ms apart.
        while (stable < 5) {
            composeRule.waitForIdle()
            // nextStartedActivity consumes the start, so each browser opening is handled once; a
            // started activity of any other action is dropped.
            shadowOf(composeRule.activity.application).nextStartedActivity?.takeIf { it.action == Intent.ACTION_VIEW }?.let {
                println("Browser opens ${it.data}")
                val redirect = notion.authorize(it.data.toString())
                println("Browser is sent back to $redirect")
                InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(composeRule.activity,
                    Intent(Intent.ACTION_VIEW, Uri.parse(redirect)))
                // Waits until the app leaves STARTEDFIRSTCONNECT, whatever the result of the
                // exchange, before texts are read again.
                composeRule.waitUntil(15_000) {
                    InstantNotionApplication.instance.container.notionService.authState.value.authState != NotionAuthState.STARTEDFIRSTCONNECT
                }
            }
            // The unmerged tree keeps the texts of children that merging would fold into one node.
            val texts = texts(composeRule.onRoot(useUnmergedTree = true).fetchSemanticsNode())
            // Any change resets the count, so a screen that keeps changing keeps this loop
            // running.
            stable = if (texts == last) stable + 1 else 0
            last = texts
            Thread.sleep(100)
        }
        val view = composeRule.activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        // Runs of characters other than letters and digits become underscores: step 1 "Get
        // started" is saved as 1-Get_started.png.
        val png = File("target/start/$step-${name.replace(Regex("[^A-Za-z0-9]+"), "_")}.png").absoluteFile
        png.parentFile.mkdirs()
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screen after \"$name\":\n  " + last.joinToString("\n  ") + "\nPNG: $png")
    }

    /**
     * Depth-first: a node's own Text entries and its EditableText come before its children's, and
     * blank ones are dropped, so the list follows tree order.
     */
    private fun texts(node: SemanticsNode): List<String> =
        (node.config.getOrNull(SemanticsProperties.Text).orEmpty() + listOfNotNull(node.config.getOrNull(SemanticsProperties.EditableText)))
            .map { it.text }.filter { it.isNotBlank() } + node.children.flatMap { texts(it) }
}
