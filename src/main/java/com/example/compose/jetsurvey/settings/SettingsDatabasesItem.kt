/*
 * Draws the settings row that opens the database settings: a storage icon, a fixed title, a hint
 * subtitle, and a click that calls the stored callback.
 */
package com.example.compose.jetsurvey.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Storage
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource
import com.example.compose.jetsurvey.R
import com.example.compose.jetsurvey.helpers.views.settings.SettingsItem

internal class SettingsDatabasesItem internal constructor(
    internal val openDatabasesSettings: () -> Unit,
) {

    @Composable
    operator fun invoke(item: LazyItemScope) {
        // This row reads no UI state, so it renders whatever the state is.
        val title = stringResource(R.string.settings_databases)
        // Both strings come from resources, so they follow the device locale.
        val subtitle = stringResource(
                R.string.settings_databases_hint,
        )
        // The click handler is rebuilt only when openDatabasesSettings changes. Otherwise each
        // recomposition hands SettingsItem the same lambda instance.
        val onClick: () -> Unit = remember(openDatabasesSettings) { { openDatabasesSettings() } }
        SettingsItem(Icons.Filled.Storage, title, subtitle, onClick)
    }
}
