package com.example.compose.jetsurvey.settings

import android.content.Context
import android.content.Intent
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Star
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import com.example.compose.jetsurvey.R
import com.example.compose.jetsurvey.helpers.views.settings.SettingsItem
import com.example.compose.jetsurvey.services.AnalyticsEvent
import com.example.compose.jetsurvey.services.SettingsViewRateInAppStoreTapped

internal class SettingsScreenKtSettingsScreen2115 internal constructor(
    internal val trackEvent: (AnalyticsEvent) -> Unit,
    internal val context: Context,
    internal val playStoreIntent: Intent,
) {

    @Composable
    operator fun invoke(item: LazyItemScope) {
        val star: ImageVector = Icons.Filled.Star
        val title = stringResource(
                R.string.settings_rate_in_store,
        )
        val track = trackEvent
        val activityContext = context
        val intent = playStoreIntent
        val onClick: () -> Unit = remember(track, activityContext, intent) {
            // The tap is tracked before the activity starts. The event is therefore recorded
            // even if startActivity throws ActivityNotFoundException because no app handles
            // the intent.
            {
                track(SettingsViewRateInAppStoreTapped(false))
                activityContext.startActivity(intent)
            }
        }
        // There is no subtitle.
        SettingsItem(star, title, null, onClick)
    }
}
