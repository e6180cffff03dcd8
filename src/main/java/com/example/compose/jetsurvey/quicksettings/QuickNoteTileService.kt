package com.example.compose.jetsurvey.quicksettings

import android.content.Intent
import android.service.quicksettings.Tile
import android.service.quicksettings.TileService
import com.example.compose.jetsurvey.MainActivity
import com.example.compose.jetsurvey.helpers.getAndroidLogger
import com.example.compose.jetsurvey.helpers.severe

class QuickNoteTileService : TileService() {

    private val logger = getAndroidLogger("QuickNoteTileService")
    private val TAG = "QuickNoteTileService"


    /**
     * Runs each time the tile becomes visible and only sets the state back to active. No label or
     * other content is changed.
     */
    override fun onStartListening() {
        super.onStartListening()

        try {
            logger.info("onStartListening called")

            // Keep the tile active; do not update any text/statistics.
            qsTile.apply {
                state = Tile.STATE_ACTIVE
                updateTile()
            }
        } catch (e: Exception) {
            // Failures here are only logged, never rethrown.
            logger.severe("Error in onStartListening", e)
        }
    }

    /**
     * A tap opens MainActivity with the extra source set to "tile", so the app can tell where the
     * launch came from.
     */
    override fun onClick() {
        super.onClick()

        logger.info("onClick called")

        try {
            val intent = Intent(this, MainActivity::class.java).apply {
                // For a TileService (not part of an Activity stack) a new task is required
                // when calling startActivity from a non-activity context.
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
                // Hint for the app start
                putExtra("source", "tile")
            }

            // Start the activity and collapse the tile panel; where an intent can't do that (it
            // throws from Android 14 on), the failure is logged, the activity started plainly and
            // the tile redrawn without losing the tap.
            try {
                startActivityAndCollapse(intent)
            } catch (e: Exception) {
                logger.severe("Error calling startActivityAndCollapse", e)
                startActivity(intent)
                qsTile?.updateTile()
            }
        } catch (e: Exception) {
            // Errors while building or starting the intent are swallowed after logging.
            logger.severe("Error launching activity", e)
        }
    }
}
