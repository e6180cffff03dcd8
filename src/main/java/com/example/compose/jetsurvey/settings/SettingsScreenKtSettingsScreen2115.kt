package com.example.compose.jetsurvey.settings

import android.content.Context
import android.content.Intent
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Star
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import com.example.compose.jetsurvey.R
import com.example.compose.jetsurvey.services.AnalyticsEvent
import com.example.compose.jetsurvey.services.SettingsViewRateInAppStoreTapped

internal class SettingsScreenKtSettingsScreen2115 internal constructor(
    internal val trackEvent: (AnalyticsEvent) -> Unit,
    internal val context: Context,
    internal val playStoreIntent: Intent,
) : Function3<LazyItemScope, Composer, Int, Unit> {

    public override fun invoke(item: LazyItemScope, composer: Composer, changed: Int) {
        if ((changed and 0x11) == 16 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(
                        -193194207,
                        changed,
                        -1,
                        "com.example.compose.jetsurvey.settings.SettingsScreen.<anonymous>.<anonymous>.<anonymous>.<anonymous> (SettingsScreen.kt:154)",
                )
            }
            val star: ImageVector = Icons.Filled.Star
            val title = stringResource(
                    R.string.settings_rate_in_store,
                    composer,
                    0,
            )
            composer.startReplaceGroup(-1572216364)
            // or is used instead of || so all three checks run every time. Short-circuiting would
            // skip slot reads and misalign the remembered value. Context and intent are compared
            // by identity.
            val inputsChanged = composer.changed(trackEvent) or composer.changedInstance(context) or
                    composer.changedInstance(playStoreIntent)
            val track = trackEvent
            val activityContext = context
            val intent = playStoreIntent
            var remembered = composer.rememberedValue()
            if (inputsChanged || remembered === Composer.Empty) {
                // The tap is tracked before the activity starts. The event is therefore recorded
                // even if startActivity throws ActivityNotFoundException because no app handles
                // the intent.
                remembered = {
                    track(SettingsViewRateInAppStoreTapped(false))
                    activityContext.startActivity(intent)
                }
                composer.updateRememberedValue(remembered)
            }
            @Suppress("UNCHECKED_CAST")
            val onClick = remembered as () -> Unit
            composer.endReplaceGroup()
            // There is no subtitle. Defaults mask 4 leaves the third parameter at its default,
            // with null filling its position.
            SettingsItem(star, title, null, onClick, composer, 0, 4)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}
