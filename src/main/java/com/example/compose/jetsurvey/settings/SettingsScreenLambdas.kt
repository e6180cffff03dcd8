/*
 * Holds settings-screen composables as stored function values. There are four section headers,
 * each using LazyItemScope as its receiver and passing a title to SettingsSectionHeader, plus one
 * fixed settings screen that is also offered wrapped in a Surface. The object creates each value
 * once, on first access, and every caller then shares that same lambda instance. The fixed screen
 * is built with SettingsScreen and given a constant Success state, so it is independent of any
 * ViewModel or stored data.
 */
package com.example.compose.jetsurvey.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.example.compose.jetsurvey.R
import com.example.compose.jetsurvey.helpers.views.settings.SettingsSectionHeader
import com.example.compose.jetsurvey.services.SubscriptionStatus
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * This file contains composable function types that can be instantiated into object
 * properties, e.g. so they can be re-used like normal objects.
 */
internal object SettingsScreenLambdas {
  /**
   * Headers are stored lambdas, so list items reuse one instance instead of creating a new one per
   * composition.
   */
  internal val subscriptionStatusHeader: @Composable LazyItemScope.() -> Unit = {
    SettingsSectionHeader(stringResource(R.string.subscription_status_title))
  }

  /**
   * The title is looked up from string resources on each composition, so it follows the current
   * locale and configuration instead of being fixed when the object is created.
   */
  internal val noteSettingsHeader: @Composable LazyItemScope.() -> Unit = {
    SettingsSectionHeader(stringResource(R.string.note_settings_section_title))
  }

  /**
   * Unlike the other headers, this title is a literal rather than a string resource.
   */
  internal val supportHeader: @Composable LazyItemScope.() -> Unit = {
    SettingsSectionHeader("Support")
  }

  /**
   * Like the note settings header, it resolves its title from resources each time it composes, and
   * it reuses this one lambda instance in every list that shows the about section.
   */
  internal val aboutHeader: @Composable LazyItemScope.() -> Unit = {
    SettingsSectionHeader(stringResource(R.string.about_section_title))
  }

  /**
   * Every callback is a no-op and both flows are passed only through asStateFlow, so the screen
   * always shows this Success state with no confetti.
   */
  internal val settingsScreenContent: @Composable () -> Unit = {
    SettingsScreen(
      appBarState = null,
      onBackClick = {},
      navigateToDatabases = {},
      navigateToLicenses = {},
      uiState = MutableStateFlow(
        value = SettingsViewModel.SettingsUiState.Success(
          workspace = "Alex's workspace",
          separateTitleAndBody = true,
          hasAccessToProFeatures = false,
          subscriptionStatus = SubscriptionStatus.FREE
        )
      ).asStateFlow(),
      onTrackEvent = {},
      onToggleSeparateTitleAndBody = {},
      onUpgradeClick = {},
      showConfetti = MutableStateFlow(value = false).asStateFlow(),
      onHideConfetti = {},
    )
  }

  /**
   * Surface supplies the theme's surface background and content colour around the settings screen.
   */
  internal val settingsSurface: @Composable () -> Unit = {
      Surface(content = settingsScreenContent)
  }
}
