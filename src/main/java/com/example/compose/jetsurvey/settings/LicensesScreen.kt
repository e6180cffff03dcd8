/*
 * Renders the licenses list and sets the shared app bar's back button and title for this screen.
 * The list begins with a fixed About header, followed by one settings row per library.
 */
package com.example.compose.jetsurvey.settings

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Info
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.example.compose.jetsurvey.AppBarState
import com.example.compose.jetsurvey.R
import com.example.compose.jetsurvey.SetBackButton
import com.example.compose.jetsurvey.SetTitle
import com.example.compose.jetsurvey.helpers.views.settings.SettingsItem

/**
 * Lists the libraries of assets/libraries.json in the order given (LibraryLoader sorts them by name).
 */
@Composable
fun LicensesScreen(
    appBarState: AppBarState?,
    onBackClick: () -> Unit,
    openLicenses: () -> Unit,
    libraries: List<Library>,
) {
    SetBackButton(state = appBarState, onBackClick = onBackClick)
    SetTitle(state = appBarState, title = stringResource(R.string.licenses_title))

    LazyColumn(modifier = Modifier.fillMaxSize(), contentPadding = PaddingValues(16.dp)) {
        item(content = LicensesScreenLambdas.aboutHeader)
        // Each row shows the name as its title and the group and version joined by a colon as its
        // subtitle; for example, group a.b and version 2.1 give a.b:2.1. Null is passed in the
        // fourth position and the license last.
        items(libraries) { library ->
            SettingsItem(Icons.Filled.Info, library.name, "${library.group}:${library.version}", null, library.license)
        }
    }
}
