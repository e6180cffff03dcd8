package com.example.compose.jetsurvey.settings

import androidx.compose.runtime.Composable
import com.example.compose.jetsurvey.AppBarState
import com.example.compose.jetsurvey.services.AnalyticsEvent
import kotlinx.coroutines.flow.StateFlow

/**
 * Holds every argument of SettingsScreen so the call can run later as a composable.
 */
class SettingsScreenKtExternalSyntheticLambda10(
    public val appBarState: AppBarState,
    public val onNavigateUp: () -> Unit,
    public val onSignOut: () -> Unit,
    public val onSharePrivacy: () -> Unit,
    public val uiState: StateFlow<SettingsViewModel.SettingsUiState>,
    public val onSearch: (AnalyticsEvent) -> Unit,
    public val onOpenPaywall: () -> Unit,
    public val onRateApp: () -> Unit,
    public val subscriptionStatus: StateFlow<Boolean>,
    public val onSubscriptionClick: () -> Unit,
) {
    @Composable
    public operator fun invoke(): Unit = SettingsScreen(
        appBarState,
        onNavigateUp,
        onSignOut,
        onSharePrivacy,
        uiState,
        onSearch,
        onOpenPaywall,
        onRateApp,
        subscriptionStatus,
        onSubscriptionClick,
    )
}
