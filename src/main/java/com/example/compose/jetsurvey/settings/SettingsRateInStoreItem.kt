/*
 * Draws the support row that rates the app in the store. A click tracks a tap event and then
 * starts the store intent with the stored context; the title comes from resources and the star
 * icon is fixed.
 */
package com.example.compose.jetsurvey.settings

import android.content.Context
import android.content.Intent
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Star
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource
import com.example.compose.jetsurvey.R
import com.example.compose.jetsurvey.helpers.views.settings.SettingsItem
import com.example.compose.jetsurvey.services.AnalyticsEvent
import com.example.compose.jetsurvey.services.SettingsViewRateInAppStoreTapped

internal class SettingsRateInStoreItem internal constructor(
    internal val trackEvent: (AnalyticsEvent) -> Unit,
    internal val context: Context,
    internal val playStoreIntent: Intent,
) {

    @Composable
    operator fun invoke(item: LazyItemScope) {
        val title = stringResource(
                R.string.settings_rate_in_store,
        )
        // The lambda is rebuilt only when one of the three keys changes, so SettingsItem keeps
        // getting the same lambda across recompositions.
        val onClick: () -> Unit = remember(trackEvent, context, playStoreIntent) {
            // The tap is tracked before the activity starts. The event is therefore recorded
            // even if startActivity throws ActivityNotFoundException because no app handles
            // the intent.
            {
                trackEvent(SettingsViewRateInAppStoreTapped(false))
                context.startActivity(playStoreIntent)
            }
        }
        // There is no subtitle.
        SettingsItem(Icons.Filled.Star, title, null, onClick)
    }
}
