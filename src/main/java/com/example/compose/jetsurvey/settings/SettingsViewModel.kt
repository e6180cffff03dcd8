/*
 * Holds the settings screen state and exposes it as two read-only StateFlows: one with the
 * workspace name, the separate title/body flag, pro access and subscription status, and one
 * Boolean for confetti. On construction it tracks a view-appear event and starts combining three
 * subscription flows. Each emission rereads two preferences and rebuilds the whole state. Confetti
 * is raised when pro access turns from false to true, and only hideConfetti clears it.
 * SettingsRoute gets the view model through SettingsViewModelFactory, sets the paywall callback on
 * it and routes the screen's events to its methods.
 */
package com.example.compose.jetsurvey.settings

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.compose.jetsurvey.services.AnalyticsEvent
import com.example.compose.jetsurvey.services.IAnalyticsService
import com.example.compose.jetsurvey.services.IPreferencesService
import com.example.compose.jetsurvey.services.ISubscriptionService
import com.example.compose.jetsurvey.services.PaywallContext
import com.example.compose.jetsurvey.services.PreferenceDataStoreConstants
import com.example.compose.jetsurvey.services.SettingsViewSeparateTitleBodyToggled
import com.example.compose.jetsurvey.services.Settings_ViewAppear
import com.example.compose.jetsurvey.services.SubscriptionStatus
import com.example.compose.jetsurvey.services.SubscriptionViewOpened
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch
import androidx.compose.runtime.Composable
import androidx.lifecycle.viewmodel.compose.viewModel
import com.example.compose.jetsurvey.AppBarState

class SettingsViewModel(
    val preferencesService: IPreferencesService,
    val analyticsService: IAnalyticsService,
    val subscriptionService: ISubscriptionService
) : ViewModel() {

    /**
     * Success is the only subtype, so every state carries all four fields; the defaults apply only
     * where a caller omits them.
     */
    sealed class SettingsUiState {
        data class Success(
            val workspace: String,
            val separateTitleAndBody: Boolean = true,
            val hasAccessToProFeatures: Boolean = false,
            val subscriptionStatus: SubscriptionStatus = SubscriptionStatus.FREE
        ) : SettingsUiState()
    }

    /**
     * The flow's type is inferred from this Success value, so it only ever holds Success; uiState
     * widens it to the sealed type. The workspace "-" shows until the combine first emits.
     */
    private val _uiState = MutableStateFlow(SettingsUiState.Success("-"))
    val uiState: StateFlow<SettingsUiState> = _uiState.asStateFlow()

    private val _showConfetti = MutableStateFlow(false)
    val showConfetti: StateFlow<Boolean> = _showConfetti.asStateFlow()

    /**
     * Stays null until the first emission, so the first value never counts as a change. For
     * example, null then true gives no confetti, false then true gives confetti, and true then
     * true gives none.
     */
    private var previousIsProUser: Boolean? = null

    /**
     * While this is null, showPaywall still sets the paywall context and tracks the event but
     * invokes nothing.
     */
    var onShowPaywall: (() -> Unit)? = null

    init {
        analyticsService.track(Settings_ViewAppear())
        viewModelScope.launch {
            // combine emits only after all three flows have emitted once, then again on any
            // change. customerInfo is unused in the lambda, but its changes still rebuild the
            // state. The empty collect is what keeps the combine running in viewModelScope.
            combine(
                subscriptionService.hasAccessToProFeatures,
                subscriptionService.subscriptionStatusFlow,
                subscriptionService.customerInfo
            ) { hasAccessToProFeatures, subscriptionStatus, customerInfo ->
                val workspace = preferencesService.getFirstPreference(
                    PreferenceDataStoreConstants.workspace_name_preferences_key, ""
                )
                val separateTitleAndBody = preferencesService.getFirstPreference(
                    PreferenceDataStoreConstants.separate_title_and_body_key, true
                )

                // Celebrate only when the user just switched from free to pro
                val justBecamePro = previousIsProUser == false && hasAccessToProFeatures

                // Replaces the whole state, so the flag set by toggleSeparateTitleAndBody is
                // overwritten with whatever the preference read returned.
                _uiState.value = SettingsUiState.Success(
                    workspace = workspace,
                    separateTitleAndBody = separateTitleAndBody,
                    hasAccessToProFeatures = hasAccessToProFeatures,
                    subscriptionStatus = subscriptionStatus
                )

                if (justBecamePro) {
                    _showConfetti.value = true
                }

                // This is updated after the justBecamePro check, so the next emission compares
                // against this one.
                previousIsProUser = hasAccessToProFeatures
            }.collect { }
        }
    }

    fun trackEvent(event: AnalyticsEvent) {
        analyticsService.track(event)
    }

    fun toggleSeparateTitleAndBody() {
        viewModelScope.launch {
            // The cast cannot fail for this backing flow. The true fallback matches the field's
            // default, so a missing state flips to false.
            val success = _uiState.value as? SettingsUiState.Success
            val current = success?.separateTitleAndBody ?: true
            val newValue = !current
            // The preference is written before the state changes, so the UI updates only after
            // putPreference returns. For example, current true writes false, copies the state with
            // false and tracks false.
            preferencesService.putPreference(PreferenceDataStoreConstants.separate_title_and_body_key, newValue)
            // If the state is not Success, it is left as it was.
            _uiState.value = success?.copy(
                separateTitleAndBody = newValue
            ) ?: _uiState.value
            analyticsService.track(SettingsViewSeparateTitleBodyToggled(newValue))
        }
    }

    fun showPaywall() {
        // The context is set to Review before the event is tracked and the callback runs.
        subscriptionService.setCurrentPaywallContext(PaywallContext.Review)
        analyticsService.track(SubscriptionViewOpened("Topcard", PaywallContext.Review))
        onShowPaywall?.invoke()
    }

    /**
     * This is the only place that resets the flag, so confetti stays requested until the screen
     * calls it.
     */
    fun hideConfetti() {
        _showConfetti.value = false
    }
}

@Composable
fun SettingsRoute(
    appBarState: AppBarState,
    onBackClick: () -> Unit,
    openDatabasesSettings: () -> Unit,
    openLicenses: () -> Unit,
    onShowPaywall: () -> Unit,
) {
    // viewModel returns the instance already held by the current ViewModelStoreOwner and uses the
    // factory only when none exists yet.
    val viewModel: SettingsViewModel = viewModel(factory = SettingsViewModelFactory())
    // This runs on every recomposition, so the view model always holds the latest navigation
    // callback.
    viewModel.onShowPaywall = onShowPaywall

    SettingsScreen(
        appBarState = appBarState,
        onBackClick = onBackClick,
        navigateToDatabases = openDatabasesSettings,
        navigateToLicenses = openLicenses,
        uiState = viewModel.uiState,
        onTrackEvent = {
            viewModel.trackEvent(it)
        },
        onToggleSeparateTitleAndBody = {
            viewModel.toggleSeparateTitleAndBody()
        },
        onUpgradeClick = {
            viewModel.showPaywall()
        },
        showConfetti = viewModel.showConfetti,
        onHideConfetti = {
            viewModel.hideConfetti()
        },
    )
}
