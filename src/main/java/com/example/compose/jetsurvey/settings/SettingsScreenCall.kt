/*
 * Captures all SettingsScreen arguments in one object. Its composable invoke calls SettingsScreen
 * with them in declaration order, which matches SettingsScreen's parameter order. Unlike in
 * SettingsScreen, appBarState here is non-null.
 */
package com.example.compose.jetsurvey.settings

import androidx.compose.runtime.Composable
import com.example.compose.jetsurvey.AppBarState
import com.example.compose.jetsurvey.services.AnalyticsEvent
import kotlinx.coroutines.flow.StateFlow

/**
 * Holds every argument of SettingsScreen so the call can run later as a composable.
 */
class SettingsScreenCall(
    public val appBarState: AppBarState,
    public val onBackClick: () -> Unit,
    public val navigateToDatabases: () -> Unit,
    public val navigateToLicenses: () -> Unit,
    public val uiState: StateFlow<SettingsViewModel.SettingsUiState>,
    public val onTrackEvent: (AnalyticsEvent) -> Unit,
    public val onToggleSeparateTitleAndBody: () -> Unit,
    public val onUpgradeClick: () -> Unit,
    public val showConfetti: StateFlow<Boolean>,
    public val onHideConfetti: () -> Unit,
) {
    /**
     * The arguments are positional, and several callbacks share the () -> Unit type. Reordering
     * either list would therefore swap callbacks without any compile error.
     */
    @Composable
    public operator fun invoke(): Unit = SettingsScreen(
        appBarState,
        onBackClick,
        navigateToDatabases,
        navigateToLicenses,
        uiState,
        onTrackEvent,
        onToggleSeparateTitleAndBody,
        onUpgradeClick,
        showConfetti,
        onHideConfetti,
    )
}
