/*
 * Renders a settings screen where a user with a token picks a database and then one of its
 * properties, with a button that calls connectNotionDatabases. SettingsDatabasesScreen collects a
 * StateFlow of the success UI state and turns its lists into dropdown options. Selections go back
 * to the caller through suspend callbacks, launched in a coroutine scope tied to the composition.
 * DatabaseDropdownSetting is a read-only exposed dropdown whose local expanded and pressed flags
 * drive both the menu and a small scale animation, and DatabaseSettingsCard frames each dropdown
 * in a titled card. What a dropdown shows always comes from the state the caller passes in, so a
 * pick appears only after uiState emits an updated value.
 */
package com.example.compose.jetsurvey.settings.databases

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.selection.TextSelectionColors
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.MenuDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.PreviewLightDark
import androidx.compose.ui.unit.dp
import com.example.compose.jetsurvey.AppBarState
import com.example.compose.jetsurvey.R
import com.example.compose.jetsurvey.SetBackButton
import com.example.compose.jetsurvey.SetTitle
import com.example.compose.jetsurvey.helpers.views.DropdownOption
import com.example.compose.jetsurvey.notes.note.SelectableDatabase
import com.example.compose.jetsurvey.services.NotionAuthState
import com.example.compose.jetsurvey.services.UserAuthState
import com.example.compose.jetsurvey.storage.models.databases.DatabaseProperty
import com.example.compose.jetsurvey.storage.models.databases.DatabasePropertyType
import com.example.compose.jetsurvey.theme.InstantNotionTheme
import kotlinx.collections.immutable.persistentListOf
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

@Composable
fun SettingsDatabasesScreen(
    state: AppBarState?,
    onBackClick: () -> Unit,
    uiState: StateFlow<SettingsDatabasesViewModel.SettingsDatabasesUiState.Success?>,
    onDatabaseSelected: suspend (String) -> Unit,
    onPropertySelected: suspend (String, String) -> Unit,
    connectNotionDatabases: () -> Unit,
    authState: UserAuthState,
    isPremium: Boolean,
    onShowPaywall: () -> Unit,
) {
    // The flow holds null until a success state is emitted, so every read below uses safe calls
    // and orEmpty; with a null state both dropdowns get empty option lists.
    val databaseUiState by uiState.collectAsState()
    val context = LocalContext.current
    // Coroutines launched from the click handlers are cancelled when this screen leaves
    // composition, so a suspend selection callback still running at that moment is cancelled too.
    val scope = rememberCoroutineScope()
    var isRefreshing by remember { mutableStateOf(false) }
    val rotation by rememberInfiniteTransition().animateFloat(
        initialValue = 0f,
        targetValue = 360f,
        animationSpec =
            infiniteRepeatable(
                animation = tween(durationMillis = 1000, easing = LinearEasing),
                repeatMode = RepeatMode.Restart,
            ),
    )

    SetTitle(state, stringResource(R.string.settings_database_list_title))
    SetBackButton(state, onBackClick)

    LazyColumn(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
            .padding(vertical = 16.dp),
        verticalArrangement = Arrangement.spacedBy(40.dp),
    ) {
        // Only the locked section depends on isPremium; the database controls in the next item
        // render either way.
        if (!isPremium) {
            item {
                // Bullets are passed as string resource ids, not resolved strings.
                com.example.compose.jetsurvey.helpers.views.PremiumLockedSection(
                    title = stringResource(R.string.paywall_locked_section_organize_title),
                    subtitle = stringResource(R.string.paywall_locked_section_organize_subtitle),
                    bullets =
                        listOf(
                            R.string.paywall_locked_section_organize_bullet1,
                            R.string.paywall_locked_section_organize_bullet2,
                            R.string.paywall_locked_section_organize_bullet3,
                        ),
                    onUnlockClick = onShowPaywall,
                    modifier =
                        Modifier.padding(
                            top = 24.dp,
                            bottom = 16.dp,
                        ),
                )
            }
        }
        item {
            // Without a token only the login message replaces the two cards; the connect button in
            // the last item is shown regardless.
            if (authState.hasToken) {
                Column(verticalArrangement = Arrangement.spacedBy(16.dp)) {
                    DatabaseSettingsCard(title = stringResource(id = R.string.settings_database_select_database)) {
                        DatabaseDropdownSetting(
                            label = stringResource(id = R.string.settings_database_config_database_dropdown),
                            options = databaseUiState?.selectableDatabases.orEmpty().map { DropdownOption(it.id, it.name) },
                            selectedId = databaseUiState?.selectedDatabase?.id,
                            onSelectedChanged = {
                                scope.launch {
                                    // onSelectedChanged is not a suspend function, so launching in
                                    // the remembered scope is what lets it call the suspend
                                    // onDatabaseSelected.
                                    onDatabaseSelected(it.id)
                                }
                            },
                        )
                    }

                    // Copied into a local val because a delegated property such as databaseUiState
                    // cannot be smart cast; the local stays non-null inside the lambda below.
                    val selectedDb = databaseUiState?.selectedDatabase
                    // The property card appears only once a database is selected. Its options come
                    // from that database's select and multi-select properties.
                    if (selectedDb != null) {
                        DatabaseSettingsCard(title = stringResource(id = R.string.settings_database_configure_properties)) {
                            // With showNoneOption set, picking the None entry calls
                            // onPropertySelected with that entry's id, just as for a real
                            // property.
                            DatabaseDropdownSetting(
                                label = stringResource(id = R.string.settings_database_config_tags_property_label),
                                options = databaseUiState?.selectableTagsProperties.orEmpty().map { DropdownOption(it.id, it.name) },
                                selectedId = databaseUiState?.selectedTagsProperty?.id,
                                onSelectedChanged = {
                                    scope.launch {
                                        // The database id is the one captured when this card was
                                        // composed, sent together with the chosen property id.
                                        onPropertySelected(selectedDb.id, it.id)
                                    }
                                },
                                showNoneOption = true,
                            )
                        }
                    }
                }
            } else {
                Text(
                    text = stringResource(id = R.string.settings_database_needs_login),
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 16.dp),
                )
            }
        }
        // This item is outside the hasToken check, so the button appears signed in or not.
        item {
            OutlinedButton(
                modifier =
                    Modifier
                        .padding(horizontal = 24.dp)
                        .fillMaxWidth(),
                onClick = {
                    scope.launch {
                        // connectNotionDatabases is a plain function, so the launched coroutine
                        // only runs it inside the scope.
                        connectNotionDatabases()
                    }
                },
            ) {
                Text(
                    text = stringResource(R.string.settings_tasks_connect_tasks_action),
                    modifier = Modifier.padding(vertical = 4.dp),
                    style = MaterialTheme.typography.labelLarge,
                )
            }
        }
    }
}

/**
 * Read-only dropdown that never shows a choice itself: it reports the tapped option and displays
 * whichever option matches selectedId.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Suppress("FunctionName")
@Composable
fun DatabaseDropdownSetting(
    label: String,
    options: List<DropdownOption>,
    selectedId: String?,
    onSelectedChanged: (DropdownOption) -> Unit,
    showNoneOption: Boolean = false,
    enabled: Boolean = true,
    isVisible: Boolean = true,
) {
    // Returning before any remember call means the local state leaves composition while hidden, so
    // when shown again the menu starts collapsed.
    if (!isVisible) return

    var expanded by remember { mutableStateOf(false) }
    // Set alongside expanded, so the field shrinks while the menu is open and springs back to full
    // size when it closes.
    var pressedState by remember { mutableStateOf(false) }
    val interactionSource = remember { MutableInteractionSource() }
    // A damping ratio of 0.5 is underdamped, so the scale overshoots slightly before settling at
    // 0.98 or 1.0.
    val scale by animateFloatAsState(
        targetValue = if (pressedState) 0.98f else 1.0f,
        animationSpec = spring(dampingRatio = 0.5f, stiffness = 200f),
    )

    // The None entry is an ordinary option added first, so tapping it goes through the same
    // onSelectedChanged path as the others.
    val effectiveOptions =
        if (showNoneOption) {
            listOf(
                DropdownOption("", stringResource(R.string.settings_database_config_tags_property_none)),
            ) + options
        } else {
            options
        }

    // First option whose id equals selectedId; if none matches, including when selectedId is null,
    // the field falls back to the None label or to empty text. In the preview the tags property is
    // null, so that field reads as None.
    val displayText =
        effectiveOptions.find { it.id == selectedId }?.name
            ?: if (showNoneOption) stringResource(R.string.settings_database_config_tags_property_none) else ""

    // Both expanded arguments are ANDed with enabled, so a disabled dropdown stays closed even if
    // expanded was left true.
    ExposedDropdownMenuBox(
        expanded = expanded && enabled,
        onExpandedChange = {
            if (enabled) {
                // Toggles open and closed, and pressedState copies the new value so the scale
                // animation follows the menu.
                expanded = !expanded
                pressedState = expanded
            }
        },
    ) {
        val textColor = MaterialTheme.colorScheme.onSurface
        val outlineColor = MaterialTheme.colorScheme.outline
        val primary = MaterialTheme.colorScheme.primary
        val surfaceColor = MaterialTheme.colorScheme.surface

        // Rebuilt on each recomposition; the focused border and label use the primary color only
        // while the menu is open.
        val colors =
            OutlinedTextFieldDefaults.colors(
                focusedTextColor = textColor,
                unfocusedTextColor = textColor,
                disabledTextColor = textColor.copy(alpha = 0.38f),
                focusedContainerColor = surfaceColor,
                unfocusedContainerColor = surfaceColor,
                disabledContainerColor = surfaceColor.copy(alpha = 0.12f),
                cursorColor = primary,
                selectionColors = TextSelectionColors(primary, primary.copy(alpha = 0.4f)),
                focusedBorderColor = if (expanded) primary else outlineColor,
                unfocusedBorderColor = outlineColor,
                focusedLabelColor = if (expanded) primary else MaterialTheme.colorScheme.onSurfaceVariant,
                unfocusedLabelColor = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        // readOnly with a no-op onValueChange means the text changes only through displayText, and
        // menuAnchor lets the menu position itself under this field.
        OutlinedTextField(
            value = displayText,
            onValueChange = {},
            modifier =
                Modifier
                    .fillMaxWidth()
                    .menuAnchor()
                    .scale(scale),
            enabled = enabled,
            readOnly = true,
            label = { Text(label) },
            trailingIcon = {
                ExposedDropdownMenuDefaults.TrailingIcon(
                    expanded = expanded,
                )
            },
            interactionSource = interactionSource,
            colors = colors,
        )
        // Dismissing by tapping outside resets both flags, which also returns the scale to 1.0.
        ExposedDropdownMenu(
            expanded = expanded && enabled,
            onDismissRequest = {
                expanded = false
                pressedState = false
            },
        ) {
            // Each click reports the option, then closes the menu; the field keeps its old text
            // until the caller passes the new id back as selectedId.
            effectiveOptions.forEach { option ->
                DropdownMenuItem(
                    text = {
                        Text(
                            text = option.name,
                            style = MaterialTheme.typography.bodyMedium,
                            color = MaterialTheme.colorScheme.onSurface,
                        )
                    },
                    onClick = {
                        onSelectedChanged(option)
                        expanded = false
                        pressedState = false
                    },
                    contentPadding = ExposedDropdownMenuDefaults.ItemContentPadding,
                    colors =
                        MenuDefaults.itemColors(
                            textColor = MaterialTheme.colorScheme.onSurface,
                        ),
                )
            }
        }
    }
}

/**
 * Card with a title above whatever content lambda is passed, used here to group each dropdown.
 */
@Composable
fun DatabaseSettingsCard(
    title: String,
    content: @Composable () -> Unit
) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(16.dp),
        elevation = CardDefaults.cardElevation(defaultElevation = 2.dp),
    ) {
        Column(modifier = Modifier.padding(16.dp)) {
            Text(
                text = title,
                style = MaterialTheme.typography.titleMedium,
                modifier = Modifier.padding(bottom = 16.dp),
            )
            // Content sits inside the same 16 dp padding, below the title and its 16 dp bottom
            // gap.
            content()
        }
    }
}

@PreviewLightDark
@Composable
fun SettingsDatabasesScreenPreview() {
    InstantNotionTheme {
        // db1 is selected, so the property card renders; no tags property is chosen, so it shows
        // None, and isPremium false adds the locked section.
        val previewDatabaseUiState = MutableStateFlow(SettingsDatabasesViewModel.SettingsDatabasesUiState.Success(
            selectableDatabases = persistentListOf(
                SelectableDatabase("db1", "Project Tasks"),
                SelectableDatabase("db2", "Work Log")
            ),
            selectedDatabase = SelectableDatabase("db1", "Project Tasks"),
            selectableTagsProperties = listOf(DatabaseProperty("status", "Status", DatabasePropertyType.SELECT, null)),
            selectedTagsProperty = null
        ))

        // Every callback is a no-op and the flow is never updated, so picks in the preview do not
        // change what is shown.
        SettingsDatabasesScreen(
            state = AppBarState(),
            onBackClick = {},
            uiState = previewDatabaseUiState,
            onDatabaseSelected = {},
            onPropertySelected = { _, _ -> },
            connectNotionDatabases = {},
            authState = UserAuthState(
                authState = NotionAuthState.AUTHENTICATEDWITHDATABASES,
                hasToken = true,
                hasDownloadedDatabasesAtLeastOnce = true,
                didFinishOnboarding = true
            ),
            isPremium = false,
            onShowPaywall = {},
        )
    }
}
