/*
 * Renders a support row with no subtitle. A tap starts the activity described by twitterIntent
 * from the given context. The row reads no UI state, so unlike the other settings rows it renders
 * whatever state the screen is in.
 */
package com.example.compose.jetsurvey.settings

import android.content.Context
import android.content.Intent
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Chat
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource
import com.example.compose.jetsurvey.R
import com.example.compose.jetsurvey.helpers.views.settings.SettingsItem

/**
 * If context is not an Activity, Android requires twitterIntent to carry FLAG_ACTIVITY_NEW_TASK,
 * or startActivity throws.
 */
internal class SettingsTwitterItem internal constructor(
    internal val context: Context,
    internal val twitterIntent: Intent,
) {

    @Composable
    operator fun invoke(item: LazyItemScope) {
        // The title comes from resources on each composition.
        val title = stringResource(
                R.string.settings_reach_out_twitter_button,
        )
        // The handler is rebuilt when either the context or the intent instance changes.
        // No analytics event is sent for this row, and startActivity throws
        // ActivityNotFoundException if nothing handles twitterIntent.
        val onClick: () -> Unit = remember(context, twitterIntent) { { context.startActivity(twitterIntent) } }
        // Like the store row, it has no subtitle.
        SettingsItem(Icons.AutoMirrored.Filled.Chat, title, null, onClick)
    }
}
