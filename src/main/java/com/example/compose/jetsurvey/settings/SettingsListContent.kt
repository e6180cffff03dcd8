/*
 * Packages the settings list builder as a function object. LazyColumn takes it as its content, and
 * invoke forwards every stored value, with the scope last, to settingsListContent, which adds the
 * rows.
 */
package com.example.compose.jetsurvey.settings

import android.content.Context
import android.content.Intent
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.State
import com.example.compose.jetsurvey.services.AnalyticsEvent

/**
 * Keeps the callbacks, context and intents so a LazyListScope can be filled later through
 * settingsListContent.
 */
class SettingsListContent(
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
    /**
     * settingsState is passed as State rather than as its value, so the rows can read it
     * themselves when they compose.
     */
    public override fun invoke(scope: LazyListScope): Unit = settingsListContent(
        settingsState,
        showPaywall,
        openDatabasesSettings,
        toggleSeparateTitleAndBody,
        onTrackEvent,
        context,
        playStoreIntent,
        twitterIntent,
        openLicenses,
        scope,
    )
}
