/*
 * Backs a database settings screen by merging three sources into one state: the stored databases,
 * the last active database id preference and the per-database settings rows. User choices are
 * written back to those same sources rather than into the state directly. Selecting a database
 * updates the preference, and picking a tags column upserts a settings row; each write then
 * reaches the screen when the combined flow emits again. Analytics events are tracked on creation,
 * on starting Notion authorization and on each change.
 */
package com.example.compose.jetsurvey.settings.databases

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.compose.jetsurvey.InstantNotionApplication
import com.example.compose.jetsurvey.notes.note.SelectableDatabase
import com.example.compose.jetsurvey.services.IAnalyticsService
import com.example.compose.jetsurvey.services.INotionService
import com.example.compose.jetsurvey.services.IPreferencesService
import com.example.compose.jetsurvey.services.PreferenceDataStoreConstants
import com.example.compose.jetsurvey.services.Settings_DatabaseConfig_ColumnConfigured
import com.example.compose.jetsurvey.services.Settings_DatabasesList_ActiveDatabaseChanged
import com.example.compose.jetsurvey.services.Settings_DatabasesList_NotionOAuthFlowStarted
import com.example.compose.jetsurvey.services.Settings_DatabasesView_ViewAppear
import com.example.compose.jetsurvey.storage.models.databaseSettings.DatabaseSettingsDb
import com.example.compose.jetsurvey.storage.models.databaseSettings.IDatabaseSettingsRepository
import com.example.compose.jetsurvey.storage.models.databases.DatabaseProperty
import com.example.compose.jetsurvey.storage.models.databases.DatabasePropertyType
import com.example.compose.jetsurvey.storage.models.databases.IDatabasesRepository
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn

class SettingsDatabasesViewModel(
    private val databasesRepository: IDatabasesRepository,
    private val preferencesService: IPreferencesService,
    private val databaseSettingsRepository: IDatabaseSettingsRepository,
    private val notionService: INotionService,
    private val analyticsService: IAnalyticsService,
    private val context: Context,
) : ViewModel() {
    init {
        // Runs once per ViewModel instance, so the view-appear event is counted per instance
        // rather than per screen redraw.
        analyticsService.track(Settings_DatabasesView_ViewAppear())
    }

    sealed class SettingsDatabasesUiState {
        data class Success(
            val selectableDatabases: List<SelectableDatabase>,
            val selectedDatabase: SelectableDatabase?,
            val selectableTagsProperties: List<DatabaseProperty>,
            val selectedTagsProperty: DatabaseProperty?,
        ) : SettingsDatabasesUiState()
    }

    val authState = notionService.authState

    /**
     * Tracks the start of the OAuth flow before handing the held context to notionService to begin
     * authorization.
     */
    val connectNotionDatabases: () -> Unit = {
        analyticsService.track(Settings_DatabasesList_NotionOAuthFlowStarted())
        notionService.authorizeWithNotion(context)
    }

    /**
     * combine emits only after all three sources have produced a value, so uiState stays null
     * until then. Eagerly starts collecting in viewModelScope at construction and keeps running
     * while the ViewModel lives, even with no subscribers.
     */
    private val _uiState: StateFlow<SettingsDatabasesUiState.Success?> =
        combine(
            databasesRepository.getAllItemsStream(),
            preferencesService.getPreference(PreferenceDataStoreConstants.LAST_ACTIVE_DATABASE_ID, ""),
            databaseSettingsRepository.getAllItemsStream(),
        ) { databases, selectedDatabaseId, databaseSettings ->
            val db = databases.firstOrNull { database ->
                database.id == selectedDatabaseId
            }

            // When no database carries the stored id, db is null, the tags list is empty and both
            // selections are null.
            val dbSettings = databaseSettings.firstOrNull { setting ->
                setting.databaseId == selectedDatabaseId
            }

            val tagsProperties = if (db != null) {
                // Only SELECT and MULTISELECT properties are offered as tags columns; a database
                // whose properties are null offers none.
                db.properties?.filter { (it.type == DatabasePropertyType.SELECT) || (it.type == DatabasePropertyType.MULTISELECT) } ?: listOf()
            } else {
                listOf()
            }

            SettingsDatabasesUiState.Success(
                selectableDatabases = databases.map { SelectableDatabase(it.id, it.name) },
                selectedDatabase = db?.let { SelectableDatabase(it.id, it.name) },
                selectableTagsProperties = tagsProperties,
                selectedTagsProperty = db?.properties?.firstOrNull { property ->
                    property.id == dbSettings?.tagsColumn
                },
            )
        }.stateIn(
            scope = viewModelScope,
            started = SharingStarted.Eagerly,
            initialValue = null,
        )

    /**
     * Exposes the combined flow read-only.
     */
    val uiState: StateFlow<SettingsDatabasesUiState.Success?> = _uiState

    suspend fun onSelectedDatabase(id: String) {
        analyticsService.track(Settings_DatabasesList_ActiveDatabaseChanged())
        // Does not touch uiState; the new selection appears when the preference flow re-emits into
        // the combine.
        preferencesService.putPreference(
            PreferenceDataStoreConstants.LAST_ACTIVE_DATABASE_ID,
            id,
        )
    }

    /**
     * A null or empty propertyId is reported as the column being cleared, and is stored as an
     * empty column.
     */
    suspend fun onPropertySelected(databaseId: String, propertyId: String?) {
        analyticsService.track(
            Settings_DatabaseConfig_ColumnConfigured(propertyId.isNullOrEmpty()),
        )

        // The written row reaches uiState only through
        // databaseSettingsRepository.getAllItemsStream, which _uiState combines.
        databaseSettingsRepository.upsertItem(
            DatabaseSettingsDb(
                databaseId,
                propertyId ?: "",
            ),
        )
    }

    /**
     * Read once at construction from the application-wide container rather than from the injected
     * services.
     */
    val isProUser = InstantNotionApplication.instance.container.subscriptionService.hasAccessToProFeatures
}
