/*
 * Builds the settings screen and fixes the order of its rows. SettingsScreen collects the UI state
 * and confetti flows, prepares the store and Twitter intents, sets the app bar, and lays out a
 * LazyColumn whose content is a SettingsListContent. settingsListContent then adds the section
 * headers from SettingsScreenLambdas and one item per row class. A confetti overlay sits above the
 * list in the same Box.
 */
package com.example.compose.jetsurvey.settings

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.example.compose.jetsurvey.AppBarState
import com.example.compose.jetsurvey.R
import com.example.compose.jetsurvey.SetBackButton
import com.example.compose.jetsurvey.SetTitle
import com.example.compose.jetsurvey.components.Confetti
import com.example.compose.jetsurvey.services.AnalyticsEvent
import kotlinx.coroutines.flow.StateFlow

@Composable
fun SettingsScreen(
    appBarState: AppBarState?,
    onBackClick: () -> Unit,
    navigateToDatabases: () -> Unit,
    navigateToLicenses: () -> Unit,
    uiState: StateFlow<SettingsViewModel.SettingsUiState>,
    onTrackEvent: (AnalyticsEvent) -> Unit,
    onToggleSeparateTitleAndBody: () -> Unit,
    onUpgradeClick: () -> Unit,
    showConfetti: StateFlow<Boolean>,
    onHideConfetti: () -> Unit,
) {
    val context = LocalContext.current
    // This is kept as State rather than delegated, so the list receives the holder and the rows
    // read the value themselves.
    val settingsState = uiState.collectAsState()
    // This is a delegated read, so a change of the flag recomposes this function and the overlay.
    val confettiShown by showConfetti.collectAsState()
    // The store URI is built from this app's package name on every composition.
    val playStoreIntent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=${context.packageName}"))
    val twitterIntent = Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com"))

    SetBackButton(state = appBarState, onBackClick = onBackClick)
    SetTitle(state = appBarState, title = stringResource(R.string.settings_title))

    // Confetti is drawn after the list, so it is stacked above it in the Box and covers the full
    // size.
    Box(modifier = Modifier.fillMaxSize()) {
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(16.dp),
            content = SettingsListContent(
                settingsState, onUpgradeClick, navigateToDatabases, onToggleSeparateTitleAndBody,
                onTrackEvent, context, playStoreIntent, twitterIntent, navigateToLicenses,
            ),
        )
        Confetti(show = confettiShown, onAnimationComplete = onHideConfetti, modifier = Modifier.fillMaxSize())
    }
}

/**
 * Fills the settings list: subscription, workspace and databases, note settings, support, about.
 */
internal fun settingsListContent(
    settingsState: State<SettingsViewModel.SettingsUiState>,
    showPaywall: () -> Unit,
    openDatabasesSettings: () -> Unit,
    toggleSeparateTitleAndBody: () -> Unit,
    onTrackEvent: (AnalyticsEvent) -> Unit,
    context: Context,
    playStoreIntent: Intent,
    twitterIntent: Intent,
    openLicenses: () -> Unit,
    scope: LazyListScope,
) = with(scope) {
    // Items appear in the order they are added here. Headers are shared lambda fields, while each
    // row builds its class afresh inside its item and calls it with the item scope.
    item(content = SettingsScreenLambdas.subscriptionStatusHeader)
    item { SettingsSubscriptionItem(settingsState, showPaywall)(this) }
    item { SettingsWorkspaceHeader(settingsState)(this) }
    item { SettingsDatabasesItem(openDatabasesSettings)(this) }
    item(content = SettingsScreenLambdas.noteSettingsHeader)
    item { SettingsSeparateTitleAndBodyItem(settingsState, toggleSeparateTitleAndBody)(this) }
    item(content = SettingsScreenLambdas.supportHeader)
    item { SettingsRateInStoreItem(onTrackEvent, context, playStoreIntent)(this) }
    item { SettingsTwitterItem(context, twitterIntent)(this) }
    item(content = SettingsScreenLambdas.aboutHeader)
    item { SettingsLicensesItem(openLicenses)(this) }
}
