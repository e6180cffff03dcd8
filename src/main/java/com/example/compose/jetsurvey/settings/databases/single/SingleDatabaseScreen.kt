/*
 * Renders a settings screen for one database where the user picks which property serves as its
 * tags. The screen collects a nullable success state from a StateFlow, hands the app bar state to
 * SetBackButton and, when a database name exists, to SetTitle, then shows a label beside a
 * dropdown built from the state's selectable properties. Choosing an option runs the suspend
 * callback in a coroutine scope bound to this composition. The dropdown's open flag is local
 * remembered state.
 */
package com.example.compose.jetsurvey.settings.databases.single

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.example.compose.jetsurvey.AppBarState
import com.example.compose.jetsurvey.R
import com.example.compose.jetsurvey.SetBackButton
import com.example.compose.jetsurvey.SetTitle
import com.example.compose.jetsurvey.helpers.views.DropdownOption
import com.example.compose.jetsurvey.helpers.views.NoteDatabaseDropdown
import com.example.compose.jetsurvey.theme.InstantNotionTheme
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

@Composable
fun SingleDatabaseScreen(
    state: AppBarState,
    onBackClick: () -> Unit,
    onPropertySelected: suspend (String) -> Unit,
    uiState: StateFlow<SingleDatabaseViewModel.SingleDatabaseUiState.Success?>
) {
    // This shadows the parameter. A null value means no data yet, so the title is skipped and the
    // options list is empty.
    val uiState by uiState.collectAsState()

    SetBackButton(state, onBackClick)
    uiState?.databaseName?.let { title -> SetTitle(state, title) }

    // The dropdown's open flag survives recomposition, and the dropdown changes it through the
    // setter lambda passed below.
    var showDropdown by remember { mutableStateOf(false) }

    // Coroutines launched here are cancelled when the screen leaves composition, so a pending
    // selection does not outlive it.
    val scope = rememberCoroutineScope()

    Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = stringResource(R.string.settings_database_config_tags_property),
                modifier = Modifier
                    .weight(1f)
                    .padding(start = 10.dp),
            )
            // Each property keeps its id and name. A null state gives an empty list.
            val options = uiState?.selectableTagsProperties
                ?.map { DropdownOption(it.id, it.name) }
                ?: listOf()
            NoteDatabaseDropdown(
                options,
                uiState?.selectedTagsProperty?.id,
                stringResource(R.string.settings_database_config_tags_property_none),
                { scope.launch { onPropertySelected(it.id) } },
                showDropdown,
                { showDropdown = it },
                modifier = Modifier.weight(1f),
            )
        }
    }
}

@Preview
@Composable
fun SingleDatabaseScreenPreview() {
    InstantNotionTheme {
        SingleDatabaseScreen(
            state = remember { AppBarState() },
            onBackClick = {},
            onPropertySelected = {},
            uiState = MutableStateFlow<SingleDatabaseViewModel.SingleDatabaseUiState.Success?>(null),
        )
    }
}
