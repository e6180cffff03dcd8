package com.example.compose.jetsurvey.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Storage
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import com.example.compose.jetsurvey.R
import com.example.compose.jetsurvey.helpers.views.settings.SettingsItem

internal class SettingsScreenKtSettingsScreen2113 internal constructor(
    internal val openDatabasesSettings: () -> Unit,
) {

    @Composable
    operator fun invoke(item: LazyItemScope) {
        // This row reads no UI state, so it renders whatever the state is.
        val storage: ImageVector = Icons.Filled.Storage
        val title = stringResource(R.string.settings_databases)
        val subtitle = stringResource(
                R.string.settings_databases_hint,
        )
        // The click handler is rebuilt only when openDatabasesSettings changes. Otherwise each
        // recomposition hands SettingsItem the same lambda instance.
        // Copying to a local makes the lambda capture the callback itself rather than this
        // object.
        val openDatabases = openDatabasesSettings
        val onClick: () -> Unit = remember(openDatabases) { { openDatabases() } }
        SettingsItem(storage, title, subtitle, onClick)
    }
}
