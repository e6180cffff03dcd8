/*
 * Provides a fixed single-database screen as stored composable values, one bare and one wrapped in
 * a Surface for the theme's background and content colours. The preview state is built inside the
 * lambda and is not remembered, so each composition creates a new MutableStateFlow holding the
 * same Success value. Nothing reads a ViewModel or the database, so the screen shows the same
 * content on every run.
 */
package com.example.compose.jetsurvey.settings.databases.single

import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import com.example.compose.jetsurvey.AppBarState
import com.example.compose.jetsurvey.storage.models.databases.DatabaseProperty
import com.example.compose.jetsurvey.storage.models.databases.DatabasePropertyType
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Because this is an object, both values are created once on first access and shared by every
 * caller.
 */
internal object SingleDatabaseScreenLambdas {
    /**
     * JvmField exposes the value as a static field instead of through a getter, so Java callers
     * read it directly.
     */
    @JvmField
    val sampleScreen: @Composable () -> Unit =
        @Composable {
            // Fixed preview state that never changes, exposed read-only through asStateFlow. Both
            // listed properties share id "1", and selectedProperty also uses "1" with name
            // "Tags".
            val previewValue = MutableStateFlow(
                SingleDatabaseViewModel.SingleDatabaseUiState.Success(
                    selectableTagsProperties = listOf(
                        DatabaseProperty(
                            "1",
                            "Tags",
                            DatabasePropertyType.MULTISELECT,
                            null
                        ),
                        DatabaseProperty(
                            "1",
                            "Second Brain",
                            DatabasePropertyType.MULTISELECT,
                            null
                        )
                    ),
                    selectedTagsProperty = DatabaseProperty(
                        id = "1",
                        name = "Tags",
                        type = DatabasePropertyType.MULTISELECT,
                        options = null
                    ),
                    databaseName = "Database name"
                )
            ).asStateFlow()

            // The callbacks do nothing, so back and property-select clicks have no effect here.
            SingleDatabaseScreen(
                AppBarState(),
                uiState = previewValue,
                onBackClick = {},
                onPropertySelected = {}
            )
        }

    /**
     * sampleScreenOnSurface reads sampleScreen while it is being initialized, so sampleScreen
     * must stay declared above it.
     */
    @JvmField
    val sampleScreenOnSurface: @Composable () -> Unit =
        @Composable { Surface(content = sampleScreen) }
}
