package com.example.compose.jetsurvey.settings

import androidx.compose.runtime.Composable
import androidx.lifecycle.viewmodel.compose.viewModel
import com.example.compose.jetsurvey.AppBarState

@Composable
fun SettingsRoute(
    appBarState: AppBarState,
    onBackClick: () -> Unit,
    openDatabasesSettings: () -> Unit,
    openLicenses: () -> Unit,
) {
    // viewModel() returns the instance already held by the current ViewModelStoreOwner, so the
    // factory only builds one on first composition and later recompositions share its state.
    val viewModel: SettingsViewModel = viewModel(factory = SettingsViewModelFactory())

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
