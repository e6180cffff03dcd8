package com.example.compose.jetsurvey.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.example.compose.jetsurvey.R
import com.example.compose.jetsurvey.helpers.views.settings.SettingsSectionHeader

/**
 * This file contains composable function types that can be instantiated into object
 * properties, e.g. so they can be re-used like normal objects.
 */
internal object LicensesScreenLambdas {
  /**
   * Stored once in this object so every use of the header shares the same lambda instance.
   */
  internal val aboutHeader: @Composable LazyItemScope.() -> Unit = {
    SettingsSectionHeader(stringResource(R.string.about_section_title))
  }
}
