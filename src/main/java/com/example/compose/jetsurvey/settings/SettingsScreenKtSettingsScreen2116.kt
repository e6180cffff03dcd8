package com.example.compose.jetsurvey.settings

import android.content.Context
import android.content.Intent
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Chat
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import com.example.compose.jetsurvey.R

internal class SettingsScreenKtSettingsScreen2116 internal constructor(
    internal val context: Context,
    internal val twitterIntent: Intent,
) : Function3<LazyItemScope, Composer, Int, Unit> {

    public override fun invoke(item: LazyItemScope, composer: Composer, changed: Int) {
        if ((changed and 0x11) == 16 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(
                        -1908792798,
                        changed,
                        -1,
                        "com.example.compose.jetsurvey.settings.SettingsScreen.<anonymous>.<anonymous>.<anonymous>.<anonymous> (SettingsScreen.kt:163)",
                )
            }
            val chat: ImageVector = Icons.AutoMirrored.Filled.Chat
            val title = stringResource(
                    R.string.settings_reach_out_twitter_button,
                    composer,
                    0,
            )
            composer.startReplaceGroup(-1572204618)
            // or runs both identity checks every time. With || a true first result would skip the
            // second slot read and shift the remembered value.
            val inputsChanged = composer.changedInstance(context) or composer.changedInstance(twitterIntent)
            val activityContext = context
            val intent = twitterIntent
            var remembered = composer.rememberedValue()
            if (inputsChanged || remembered === Composer.Empty) {
                // The handler is rebuilt when either the context or the intent instance changes.
                // No analytics event is sent for this row, and startActivity throws
                // ActivityNotFoundException if nothing handles twitterIntent.
                remembered = { activityContext.startActivity(intent) }
                composer.updateRememberedValue(remembered)
            }
            @Suppress("UNCHECKED_CAST")
            val onClick = remembered as () -> Unit
            composer.endReplaceGroup()
            // Like the store row, it has no subtitle: defaults mask 4 keeps the third parameter's
            // default.
            SettingsItem(chat, title, null, onClick, composer, 0, 4)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}
