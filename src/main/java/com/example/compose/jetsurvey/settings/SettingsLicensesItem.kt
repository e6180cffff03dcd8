/*
 * Shows one settings row that opens the licenses screen. It passes an info icon, the licenses
 * title and subtitle strings, and the openLicenses callback to SettingsItem.
 */
package com.example.compose.jetsurvey.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Info
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.example.compose.jetsurvey.R
import com.example.compose.jetsurvey.helpers.views.settings.SettingsItem

class SettingsLicensesItem(private val openLicenses: () -> Unit) {
    @Composable
    operator fun invoke(item: LazyItemScope) {
        with(item) {
            SettingsItem(
                Icons.Filled.Info,
                stringResource(R.string.licenses_title),
                stringResource(R.string.about_licenses_subtitle),
                openLicenses
            )
        }
    }
}
