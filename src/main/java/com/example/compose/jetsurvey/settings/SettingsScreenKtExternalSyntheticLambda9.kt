package com.example.compose.jetsurvey.settings

import android.content.Context
import android.content.Intent
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.State
import com.example.compose.jetsurvey.services.AnalyticsEvent

/**
 * Keeps the callbacks, context and intents so a LazyListScope can be filled later through
 * settingsScreenLambda9.
 */
class SettingsScreenKtExternalSyntheticLambda9(
    public val settingsState: State<SettingsViewModel.SettingsUiState>,
    public val showPaywall: () -> Unit,
    public val openDatabasesSettings: () -> Unit,
    public val toggleSeparateTitleAndBody: () -> Unit,
    public val onTrackEvent: (AnalyticsEvent) -> Unit,
    public val context: Context,
    public val playStoreIntent: Intent,
    public val twitterIntent: Intent,
    public val openLicenses: () -> Unit,
) : Function1<LazyListScope, Unit> {
    public override fun invoke(p1: LazyListScope): Unit = settingsScreenLambda9(
        settingsState,
        showPaywall,
        openDatabasesSettings,
        toggleSeparateTitleAndBody,
        onTrackEvent,
        context,
        playStoreIntent,
        twitterIntent,
        openLicenses,
        p1,
    )
}
