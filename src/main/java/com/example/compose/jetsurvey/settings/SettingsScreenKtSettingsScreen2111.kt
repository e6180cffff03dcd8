package com.example.compose.jetsurvey.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Star
import androidx.compose.runtime.Composer
import androidx.compose.runtime.State
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import com.example.compose.jetsurvey.R
import com.example.compose.jetsurvey.services.SubscriptionStatus

internal class SettingsScreenKtSettingsScreen2111 internal constructor(
    internal val state: State<SettingsViewModel.SettingsUiState>,
    internal val showPaywall: () -> Unit,
) : Function3<LazyItemScope, Composer, Int, Unit> {

    public override fun invoke(item: LazyItemScope, composer: Composer, changed: Int) {
        // If the 0x11 bits of changed equal exactly 16 and the composer allows skipping, the
        // earlier output is kept and nothing below runs.
        if ((changed and 0x11) == 16 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(
                        1510462747,
                        changed,
                        -1,
                        "com.example.compose.jetsurvey.settings.SettingsScreen.<anonymous>.<anonymous>.<anonymous>.<anonymous> (SettingsScreen.kt:81)",
                )
            }
            // This row renders only for Success. Any other state throws
            // NoWhenBranchMatchedException, so the row must be emitted only once the state is
            // Success.
            val value = state.value
            if (value !is SettingsViewModel.SettingsUiState.Success) {
                throw NoWhenBranchMatchedException()
            }
            // Each status opens its own replace group with its own key. A status switch therefore
            // replaces the row's slots instead of reusing another branch's remembered handler.
            when (value.subscriptionStatus) {
                SubscriptionStatus.TRIAL -> {
                    composer.startReplaceGroup(-1497305131)
                    val star: ImageVector = Icons.Filled.Star
                    val title = stringResource(R.string.subscription_status_trial, composer, 0)
                    val subtitle = stringResource(R.string.subscription_status_active, composer, 0)
                    composer.startReplaceGroup(-1572309971)
                    // TRIAL remembers a no-op click handler on first composition. It has no
                    // inputs, so it is never rebuilt afterwards.
                    var remembered = composer.rememberedValue()
                    if (remembered === Composer.Empty) {
                        remembered = { }
                        composer.updateRememberedValue(remembered)
                    }
                    @Suppress("UNCHECKED_CAST")
                    val onClick = remembered as () -> Unit
                    composer.endReplaceGroup()
                    SettingsItem(star, title, subtitle, onClick, composer, 3072, 0)
                    composer.endReplaceGroup()
                }
                SubscriptionStatus.ACTIVE -> {
                    composer.startReplaceGroup(-1496804574)
                    val star: ImageVector = Icons.Filled.Star
                    val title = stringResource(R.string.subscription_status_pro, composer, 0)
                    val subtitle = stringResource(R.string.subscription_status_active, composer, 0)
                    composer.startReplaceGroup(-1572294502)
                    // ACTIVE also keeps a fixed no-op handler, stored in its own group.
                    var remembered = composer.rememberedValue()
                    if (remembered === Composer.Empty) {
                        remembered = { }
                        composer.updateRememberedValue(remembered)
                    }
                    @Suppress("UNCHECKED_CAST")
                    val onClick = remembered as () -> Unit
                    composer.endReplaceGroup()
                    SettingsItem(star, title, subtitle, onClick, composer, 3072, 0)
                    composer.endReplaceGroup()
                }
                SubscriptionStatus.FREE -> {
                    composer.startReplaceGroup(-1496319176)
                    val star: ImageVector = Icons.Filled.Star
                    val title = stringResource(R.string.subscription_status_free, composer, 0)
                    val subtitle = stringResource(R.string.paywall_upgrade_to_create_tags, composer, 0)
                    composer.startReplaceGroup(-1572278689)
                    // The click handler is recreated only when the paywall callback changes.
                    val paywallChanged = composer.changed(showPaywall)
                    val paywall = showPaywall
                    var remembered = composer.rememberedValue()
                    if (paywallChanged || remembered === Composer.Empty) {
                        remembered = { paywall() }
                        composer.updateRememberedValue(remembered)
                    }
                    @Suppress("UNCHECKED_CAST")
                    val onClick = remembered as () -> Unit
                    composer.endReplaceGroup()
                    SettingsItem(star, title, subtitle, onClick, composer, 0, 0)
                    composer.endReplaceGroup()
                }
                else -> {
                    // An unknown status closes its empty group before throwing, so group starts
                    // and ends stay paired.
                    composer.startReplaceGroup(-1572322840)
                    composer.endReplaceGroup()
                    throw NoWhenBranchMatchedException()
                }
            }
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}
