package com.example.compose.jetsurvey.settings

import androidx.compose.runtime.Composer
import com.example.compose.jetsurvey.AppBarState
import kotlinx.coroutines.flow.StateFlow

/**
 * Holds every argument of settingsScreenLambda10 so the call can run later as a two-argument
 * function. The changed and defaults values pass through as given.
 */
class SettingsScreenKtExternalSyntheticLambda10(
    public val appBarState: AppBarState,
    public val onNavigateUp: () -> Unit,
    public val onSignOut: () -> Unit,
    public val onSharePrivacy: () -> Unit,
    public val uiState: StateFlow<*>,
    public val onSearch: (String) -> Unit,
    public val onOpenPaywall: () -> Unit,
    public val onRateApp: () -> Unit,
    public val subscriptionStatus: StateFlow<*>,
    public val onSubscriptionClick: () -> Unit,
    public val changed: Int,
    public val defaults: Int,
) : Function2<Any?, Any?, Any?> {
    /**
     * p1 must be a Composer and p2 an Int. Any other type throws ClassCastException before
     * settingsScreenLambda10 runs.
     */
    public override fun invoke(p1: Any?, p2: Any?): Any? = settingsScreenLambda10(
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
        changed,
        defaults,
        p1 as Composer,
        p2 as Int,
    )
}
