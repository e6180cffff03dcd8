/*
 * Builds the screen state for a single database and saves the user's choice of tags property. The
 * database id comes from saved navigation state. The database stream and its settings stream are
 * combined into one StateFlow that the UI observes. A selection is written back through the
 * settings repository.
 */
package com.example.compose.jetsurvey.settings.databases.single

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.compose.jetsurvey.services.IPreferencesService
import com.example.compose.jetsurvey.storage.models.databaseSettings.DatabaseSettingsDb
import com.example.compose.jetsurvey.storage.models.databaseSettings.IDatabaseSettingsRepository
import com.example.compose.jetsurvey.storage.models.databases.DatabaseProperty
import com.example.compose.jetsurvey.storage.models.databases.DatabasePropertyType
import com.example.compose.jetsurvey.storage.models.databases.IDatabasesRepository
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn

@Suppress("OPT_IN_USAGE")
class SingleDatabaseViewModel(
    savedStateHandle: SavedStateHandle,
    private val databasesRepository: IDatabasesRepository,
    private val databaseSettingsRepository: IDatabaseSettingsRepository,
    private val preferencesService: IPreferencesService

) : ViewModel() {

    sealed class SingleDatabaseUiState {
        data class Success(
            val selectableTagsProperties: List<DatabaseProperty>,
            val selectedTagsProperty: DatabaseProperty?,
            val databaseName: String,
        ) : SingleDatabaseUiState()
    }

    /**
     * checkNotNull throws IllegalStateException at construction if the "databaseId" argument is
     * missing, so callers must put it in the saved state first.
     */
    private val databaseId: String = checkNotNull(savedStateHandle["databaseId"])

    // Holds null until both the database and its settings streams have emitted
    private val _uiState = combine(
        databasesRepository.getItemStream(databaseId),
        databaseSettingsRepository.getItemStream(databaseId),
    ) { db, dbSettings ->
        val availableProperties = db?.properties?.filter { it.type == DatabasePropertyType.SELECT || it.type == DatabasePropertyType.MULTISELECT } ?: listOf()
        // The selection is matched by property id against the settings' tagsColumn; it is null
        // when there is no settings row or no property has that id.
        val selectedTagsProperty = db?.properties?.firstOrNull { it.id == dbSettings?.tagsColumn }

        // A null database gives an empty property list and an empty name instead of failing.
        SingleDatabaseUiState.Success(
            availableProperties,
            selectedTagsProperty,
            db?.name ?: ""
        )
    }.stateIn(
        scope = viewModelScope,
        initialValue = null,
        started = SharingStarted.Eagerly
    )

    val uiState: StateFlow<SingleDatabaseUiState.Success?> = _uiState

    /**
     * Writes settings keyed by this databaseId; if the settings stream emits the new row, combine
     * re-emits and uiState shows the new selection.
     */
    suspend fun onPropertySelected(id: String) {
        databaseSettingsRepository.upsertItem(DatabaseSettingsDb(databaseId, id))
    }
}
