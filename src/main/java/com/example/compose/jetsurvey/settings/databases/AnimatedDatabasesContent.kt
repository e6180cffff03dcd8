/*
 * Renders the databases settings UI from an auth state and a State that holds a Success ui state,
 * which may be null. It turns dropdown picks into suspend callbacks launched on a supplied
 * coroutine scope. Content reads state.value on each composition, so a null value gives empty
 * option lists and no selection rather than a failure. Picking a database passes the option id to
 * onDatabaseSelected. Picking a tags property passes the currently selected database id and the
 * option id to onPropertySelected, so it depends on a database being chosen first.
 */
package com.example.compose.jetsurvey.settings.databases

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.example.compose.jetsurvey.R
import com.example.compose.jetsurvey.helpers.views.DropdownOption
import com.example.compose.jetsurvey.services.UserAuthState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Content of the databases settings screen: a loading indicator until the databases
// have been downloaded once, then the database and tags property dropdowns.
internal class AnimatedDatabasesContent(
  private val authState: UserAuthState,
  private val state: State<SettingsDatabasesViewModel.SettingsDatabasesUiState.Success?>,
  private val coroutineScope: CoroutineScope,
  private val onDatabaseSelected: suspend (String) -> Unit,
  private val onPropertySelected: suspend (databaseId: String, propertyId: String) -> Unit,
) {

  @Composable
  fun AnimatedVisibilityScope.Content() {
    // The spinner appears only while a token exists and no download has finished yet; with no
    // token the dropdowns render straight away.
    if (authState.hasToken && !authState.hasDownloadedDatabasesAtLeastOnce) {
      Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.Center
      ) {
        CircularProgressIndicator()
      }
    } else {
      Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(16.dp),
        horizontalAlignment = Alignment.Start
      ) {
        val activeDatabase = stringResource(R.string.settings_database_list_active_database)
        val databaseOptions = state.value?.selectableDatabases
          ?.map { DropdownOption(it.id, it.name) }
          ?: emptyList()
        val selectedDatabaseId = state.value?.selectedDatabase?.id
        val isDatabaseListEmpty = state.value?.selectableDatabases?.isEmpty() == true
        val hasSelectedDatabase = state.value?.selectedDatabase?.id != null
        // Remembered against the scope and callback, so recompositions reuse the same lambda and
        // build a new one only when either of them changes.
        val onDatabaseOptionSelected: (DropdownOption) -> Unit =
          remember(coroutineScope, onDatabaseSelected) {
            { option ->
              selectDatabase(coroutineScope, onDatabaseSelected, option)
            }
          }
        DatabaseDropdownSetting(
          label = activeDatabase,
          options = databaseOptions,
          selectedId = selectedDatabaseId,
          onSelectedChanged = onDatabaseOptionSelected
        )

        val tagsProperty = stringResource(R.string.settings_database_config_tags_property)
        val propertyOptions = state.value?.selectableTagsProperties
          ?.map { DropdownOption(it.id, it.name) }
          ?: emptyList()
        val selectedPropertyId = state.value?.selectedTagsProperty?.id
        // The key is the State holder, not its value; the lambda reads state.value when invoked,
        // so it uses the database selected at click time.
        val onPropertyOptionSelected: (DropdownOption) -> Unit =
          remember(state, coroutineScope, onPropertySelected) {
            { option ->
              selectProperty(state, coroutineScope, onPropertySelected, option)
            }
          }
        DatabaseDropdownSetting(
          label = tagsProperty,
          options = propertyOptions,
          selectedId = selectedPropertyId,
          onSelectedChanged = onPropertyOptionSelected,
          enabled = state.value?.selectedDatabase?.id != null
        )
      }
    }
  }

  private fun selectDatabase(
    scope: CoroutineScope,
    onDatabaseSelected: suspend (String) -> Unit,
    option: DropdownOption
  ) {
    // launch returns at once, so the dropdown handler never waits for the suspend callback to
    // finish.
    scope.launch {
      onDatabaseSelected(option.id)
    }
  }

  private fun selectProperty(
    state: State<SettingsDatabasesViewModel.SettingsDatabasesUiState.Success?>,
    scope: CoroutineScope,
    onPropertySelected: suspend (String, String) -> Unit,
    option: DropdownOption
  ) {
    // With no selected database, for example when state.value is null, the method returns without
    // launching anything.
    val dbId = state.value?.selectedDatabase?.id ?: return
    scope.launch {
      onPropertySelected(dbId, option.id)
    }
  }
}
