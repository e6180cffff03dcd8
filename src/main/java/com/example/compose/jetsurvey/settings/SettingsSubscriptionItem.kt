/*
 * Renders the subscription row, taking its title, subtitle and click action from the subscription
 * status in shared UI state. Only the FREE status gives the row a working action, which forwards
 * to showPaywall; the trial and active rows keep no-op handlers. Callers must compose the row only
 * while the state is Success.
 */
package com.example.compose.jetsurvey.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Star
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource
import com.example.compose.jetsurvey.R
import com.example.compose.jetsurvey.helpers.views.settings.SettingsItem
import com.example.compose.jetsurvey.services.SubscriptionStatus

/**
 * showPaywall is the row's only link to outside behaviour, and only the FREE branch below calls
 * it.
 */
internal class SettingsSubscriptionItem internal constructor(
    internal val state: State<SettingsViewModel.SettingsUiState>,
    internal val showPaywall: () -> Unit,
) {

    @Composable
    operator fun invoke(item: LazyItemScope) {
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
            // TRIAL and ACTIVE share the same "active" subtitle resource and differ only in their
            // title.
            SubscriptionStatus.TRIAL -> {
                val title = stringResource(R.string.subscription_status_trial)
                val subtitle = stringResource(R.string.subscription_status_active)
                // TRIAL remembers a no-op click handler on first composition. It has no
                // inputs, so it is never rebuilt afterwards.
                val onClick: () -> Unit = remember { { } }
                SettingsItem(Icons.Filled.Star, title, subtitle, onClick)
            }
            // A tap on an ACTIVE row does nothing, just as on a TRIAL row.
            SubscriptionStatus.ACTIVE -> {
                val title = stringResource(R.string.subscription_status_pro)
                val subtitle = stringResource(R.string.subscription_status_active)
                // ACTIVE also keeps a fixed no-op handler, stored in its own group.
                val onClick: () -> Unit = remember { { } }
                SettingsItem(Icons.Filled.Star, title, subtitle, onClick)
            }
            // FREE swaps the subtitle for the upgrade hint, and a tap opens the paywall through
            // showPaywall. For example, while the status is FREE, one tap calls showPaywall
            // exactly once.
            SubscriptionStatus.FREE -> {
                val title = stringResource(R.string.subscription_status_free)
                val subtitle = stringResource(R.string.paywall_upgrade_to_create_tags)
                // The click handler is recreated only when the paywall callback changes.
                val onClick: () -> Unit = remember(showPaywall) { { showPaywall() } }
                SettingsItem(Icons.Filled.Star, title, subtitle, onClick)
            }
        }
    }
}
