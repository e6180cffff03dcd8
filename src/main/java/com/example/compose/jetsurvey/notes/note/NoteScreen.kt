/*
 * Draws the note-entry screen: a database picker, a free-text note field, a tag area, a save
 * button and several overlays. NoteScreen gets all of its data as StateFlows plus callbacks, and
 * it collects those flows into Compose state. It keeps only small UI flags of its own. User
 * actions go back out through callbacks such as onNoteChange, onToggleTag and onSelectedDatabase,
 * and the caller then sends new values through the flows. Suspend callbacks for saving, creating a
 * tag, configuring tags and claiming the beta offer run in a coroutine scope that the screen
 * remembers. TagsSection, TagCapsule and AddNewTagButton build a wrapping row of chips,
 * CreateTagDialog checks a new tag name before it calls onCreate, and the preview functions feed
 * fixed flows into NoteScreen.
 */
package com.example.compose.jetsurvey.notes.note

import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.List
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.example.compose.jetsurvey.R
import com.example.compose.jetsurvey.components.Confetti
import com.example.compose.jetsurvey.constants.AppConstants
import com.example.compose.jetsurvey.components.CustomToast
import com.example.compose.jetsurvey.helpers.views.CallToAction
import com.example.compose.jetsurvey.helpers.views.ColorScheme
import com.example.compose.jetsurvey.helpers.views.DropdownOption
import com.example.compose.jetsurvey.helpers.views.NoteDatabaseDropdown
import com.example.compose.jetsurvey.helpers.views.NotionColor
import com.example.compose.jetsurvey.helpers.views.Styles
import com.example.compose.jetsurvey.theme.InstantNotionTheme
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * The screen state is chosen in order. Nothing is drawn while currentDatabase is null. A message
 * with an edit-databases button appears when its databases list is empty. Otherwise the full
 * editor is shown. Several parameters default to flows fixed at false or null, so a caller that
 * omits them never shows confetti or the beta offer.
 */
@Composable
fun NoteScreen(
    onSelectedDatabase: (String) -> Unit,
    note: String,
    onNoteChange: (String) -> Unit,
    onToggleTag: (String) -> Unit,
    onSaveNote: suspend () -> Unit,
    openSettings: () -> Unit,
    openSavedNotes: () -> Unit,
    openEditDatabases: () -> Unit,
    configureTagsForCurrentDatabase: suspend () -> Unit,
    selectableDatabasesState: StateFlow<List<SelectableDatabase>>,
    currentDatabaseState: StateFlow<CurrentDatabase?>,
    selectedTagsState: StateFlow<List<String>?>,
    showCreateTagDialog: StateFlow<Boolean>,
    newTagName: StateFlow<String>,
    onShowCreateTagDialog: () -> Unit,
    onHideCreateTagDialog: () -> Unit,
    onUpdateNewTagName: (String) -> Unit,
    onCreateNewTag: suspend () -> Unit,
    availableTags: StateFlow<List<SelectableTag>>,
    notesLimitText: String? = "",
    showConfetti: StateFlow<Boolean> = MutableStateFlow(false).asStateFlow(),
    onConfettiFinished: () -> Unit = {},
    showAllDatabases: Boolean,
    showBetaOffer: StateFlow<Boolean> = MutableStateFlow(false).asStateFlow(),
    betaExpirationDate: StateFlow<String?> = MutableStateFlow<String?>(null).asStateFlow(),
    onClaimBetaOffer: suspend () -> Unit = {},
) {
    // Collecting states from viewModel
    val currentDatabase by currentDatabaseState.collectAsState()
    val selectedTags by selectedTagsState.collectAsState()
    // This scope belongs to the composition, so coroutines started from the click handlers below
    // are cancelled when the screen leaves composition.
    val scope = rememberCoroutineScope()

    // Local UI state
    var showToast by remember { mutableStateOf(false) }
    // The toast is drawn only while showToast is true, and its onDismiss sets the flag back to
    // false. These flags use remember and not a saved state, so they reset whenever the composable
    // leaves composition.
    var toastMessage by remember { mutableStateOf("") }
    // The dropdown's open or closed state lives here rather than in the caller's flows, so only
    // this screen changes it.
    var dropdownExpanded by remember { mutableStateOf(false) }

    // Dialog state from ViewModel
    val showCreateTag by showCreateTagDialog.collectAsState()
    // Each of these values is read during composition, so a new emission on any of these flows
    // recomposes the screen with the latest value.
    val newTag by newTagName.collectAsState()
    val tags by availableTags.collectAsState()
    val confettiShown by showConfetti.collectAsState()
    val betaShown by showBetaOffer.collectAsState()
    val betaDate by betaExpirationDate.collectAsState()

    // Clear new tag name when dialog opens
    LaunchedEffect(showCreateTag) {
        // The effect restarts whenever showCreateTag changes. The name is therefore cleared on
        // each switch from false to true, and also on the first composition if the dialog starts
        // open. Closing the dialog leaves the name unchanged.
        if (showCreateTag) {
            onUpdateNewTagName("")
        }
    }

    // This return comes after the LaunchedEffect above, so that effect is still registered while
    // no database is loaded. Moving the return higher would skip clearing the tag name during that
    // time.
    if (currentDatabase == null) return

    // An empty databases list shows only the centered message and a call to action that opens the
    // database editor. The return at the end of this block keeps the editor UI from also being
    // composed.
    if (currentDatabase?.databases?.isEmpty() == true) {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(10.dp),
            contentAlignment = Alignment.Center,
        ) {
            Column(
                horizontalAlignment = Alignment.CenterHorizontally, // Center text horizontally
                verticalArrangement = Arrangement.Center // Center vertically
            ) {
                Text(
                    text = stringResource(id = R.string.note_view_no_databases),
                    textAlign = TextAlign.Center, // Center align the text itself
                    style = MaterialTheme.typography.bodyLarge
                )
                Spacer(Modifier.height(16.dp))
                CallToAction(
                    true,
                    { openEditDatabases() },
                    stringResource(id = R.string.note_view_open_settings),
                    modifier = Modifier.padding(bottom = Styles.BOTTOM_CALL_TO_ACTION_PADDING)
                )
            }
        }
        return
    }
    // The Box lets the toast, dialogs and confetti declared after the column sit on top of it,
    // because later children in a Box are drawn above earlier ones.
    Box(
        modifier = Modifier
            .fillMaxSize(), // Box fills the main screen
        contentAlignment = Alignment.TopStart // Align content to top start within the Box
    ) {
        // Column holds the rest of the NoteScreen UI
        Column(
            modifier = Modifier
                .fillMaxSize() // Column fills the Box
                .imePadding(), // Move the entire Column up when keyboard is open
            verticalArrangement = Arrangement.Top, // Ensure content starts from top
            horizontalAlignment = Alignment.Start
        ) {
            // Header Row
            Row(
                modifier = Modifier
                    .padding(horizontal = 4.dp)
                    .fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Database Selection Dropdown - Use weight to allow shrinking if needed
                Box(modifier = Modifier.weight(1f)) {
                    // When showAllDatabases is false, the list holds only the selected database,
                    // or nothing if none is selected. With an empty list, tapping the collapsed
                    // dropdown calls openEditDatabases instead of expanding.
                    currentDatabase?.let { current ->
                        val databases = if (showAllDatabases) {
                            current.databases
                        } else {
                            listOfNotNull(current.database)
                        }
                        // union returns a set that keeps insertion order, so the edit-databases
                        // entry is added after the real databases. An entry equal to one already
                        // present is not added again. For databases A and B the options read A, B,
                        // then the edit entry.
                        val options = databases.map { DropdownOption(it.id, it.name) }
                            .union(listOf(DropdownOption(EDIT_DATABASES_DROPDOWN_OPTION, stringResource(R.string.note_view_edit_databases))))
                        // Every choice is forwarded by its id to onSelectedDatabase, including the
                        // edit-databases entry. The screen does not handle that entry itself.
                        NoteDatabaseDropdown(
                            options = options.toList(),
                            selectedOption = current.database?.id,
                            placeholderText = stringResource(R.string.note_view_edit_databases),
                            onOptionSelected = { option ->
                                onSelectedDatabase(option.id)
                            },
                            expanded = dropdownExpanded,
                            onExpandedChange = { wantToExpand ->
                                    if (dropdownExpanded == false && databases.isEmpty()) {
                                        // No databases, open settings
                                        openEditDatabases()
                                    } else {
                                        // Normal behavior: expand/collapse dropdown
                                        dropdownExpanded = wantToExpand
                                    }
                            },
                        )
                    }
                }

                // Notes button - Add padding to separate buttons
                IconButton(
                    onClick = { openSavedNotes() },
                    modifier = Modifier.padding(start = 8.dp)
                ) {
                    Icon(Icons.Filled.List, contentDescription = stringResource(R.string.accessibility_history))
                }

                // Settings button - Add padding to separate buttons
                IconButton(
                    onClick = { openSettings() },
                    modifier = Modifier.padding(start = 8.dp)
                ) {
                    Icon(Icons.Filled.Settings, contentDescription = stringResource(R.string.accessibility_settings))
                }
            }

            // Note Input Field
            TextField(
                value = note,
                onValueChange = onNoteChange,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 4.dp)
                    .height(200.dp),
                placeholder = {
                    Text(stringResource(R.string.note_view_note_placeholder))
                },
                supportingText = {
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween
                    ) {
                        // Only shown once the note exceeds the length limit
                        if (note.length > AppConstants.MAX_NOTE_LENGTH) {
                            // A 2150-character note shows the count 2150 of 2000 plus the limit
                            // message, while 2000 or fewer shows nothing.
                            Text(
                                text = stringResource(id = R.string.note_view_char_count, note.length, AppConstants.MAX_NOTE_LENGTH),
                                textAlign = TextAlign.End,
                                style = MaterialTheme.typography.bodySmall
                            )
                            Text(
                                text = stringResource(id = R.string.note_view_length_limit, AppConstants.MAX_NOTE_LENGTH),
                                color = MaterialTheme.colorScheme.error,
                                style = MaterialTheme.typography.bodySmall
                            )
                        }
                    }
                },
                colors = TextFieldDefaults.colors(
                    focusedContainerColor = Color.Transparent,
                    unfocusedContainerColor = Color.Transparent,
                    disabledContainerColor = Color.Transparent,
                    focusedIndicatorColor = Color.Transparent,
                    unfocusedIndicatorColor = Color.Transparent,
                    disabledIndicatorColor = Color.Transparent
                )
            )

            // Tags and Save Button
            if (currentDatabase?.database != null) {
                // With a tags property set, the tag list sits in a weighted box that takes the
                // height left between the note field and the save button. The LazyColumn lets the
                // list scroll when it is taller than that space.
                if (currentDatabase?.tagsProperty != null) {
                    Box(
                        modifier = Modifier
                            .weight(1f)
                            .fillMaxWidth()
                    ) {
                        LazyColumn(
                            Modifier
                                .fillMaxWidth()
                                .padding(horizontal = 8.dp)
                        ){
                            item {
                                // NoteTagsItem gets State objects from new collectAsState calls on
                                // the same flows, not the values already read above. It also gets
                                // the screen's scope and the callback that opens the create-tag
                                // dialog.
                                NoteTagsItem(
                                    tags = availableTags.collectAsState(),
                                    selectedTags = selectedTagsState.collectAsState(),
                                    onToggleTag = { onToggleTag(it) },
                                    coroutineScope = scope,
                                    onShowCreateTagDialog = onShowCreateTagDialog,
                                )
                            }
                        }
                    }
                } else {
                    // No tags property configured: show a hint with a button to configure the
                    // current database's tags column
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 16.dp, vertical = 8.dp),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text(
                            text = stringResource(id = R.string.note_view_tags_config_hint),
                            style = MaterialTheme.typography.bodyMedium,
                            color = MaterialTheme.colorScheme.onSurfaceVariant
                        )
                        Spacer(modifier = Modifier.width(8.dp))
                        // configureTagsForCurrentDatabase is a suspend function, so the click
                        // starts it in a coroutine from the remembered scope instead of calling it
                        // directly.
                        TextButton(
                            onClick = {
                                scope.launch { configureTagsForCurrentDatabase() }
                            },
                        ) {
                            Text(stringResource(R.string.note_view_tags_config_hint_configure_button))
                        }
                    }
                    // This spacer takes the leftover height so the save button stays at the bottom
                    // of the column, in the same way as the weighted tag box in the other branch.
                    Spacer(Modifier.weight(1f))
                }
            } else {
                // No database selected, just add some spacing
                Spacer(Modifier.weight(1f))
            }

            // Save Button
            val canSave = note.isNotBlank() && (currentDatabase != null)
            // The button is enabled only when the note has at least one non-whitespace character,
            // so a note of only spaces or newlines leaves it disabled. Each click starts a new
            // coroutine that passes onSaveNote to runSaveNote.
            Button(
                onClick = {
                    scope.launch {
                        runSaveNote(onSaveNote)

                    }
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(16.dp),
                enabled = canSave,
                colors = ButtonDefaults.buttonColors(
                    containerColor = MaterialTheme.colorScheme.primary,
                    contentColor = MaterialTheme.colorScheme.onPrimary
                )
            ) {
                // A null limit text leaves the button with just the save label.
                NoteSaveButtonText(notesLimitText ?: "")
            }
        }

        // The toast is placed 72dp below the top center of the Box, so it sits over the header row
        // and the start of the note field instead of shifting the layout.
        if (showToast) {
            CustomToast(
                message = toastMessage,
                visible = showToast,
                onDismiss = {
                    showToast = false
                },
                modifier = Modifier
                    .align(Alignment.TopCenter)
                    .padding(top = 72.dp)
            )
        }

        // Create Tag Dialog
        // Validation of the new name happens inside the dialog, which is composed on every pass
        // and shows only while showCreateTag is true.
        CreateTagDialog(
            showCreateTag,
            newTag,
            onTagNameChange = onUpdateNewTagName,
            onDismiss = onHideCreateTagDialog,
            onCreate = { scope.launch { runCreateNewTag(onCreateNewTag) } },
            tags
        )

        // Beta Tester Offer Modal
        BetaTesterOfferModal(
            betaShown,
            betaDate ?: "",
            onClaim = { scope.launch { runClaimBetaTesterOffer(onClaimBetaOffer) } }
        )

        // Confetti is declared last in the Box, so while show is true the full-size animation is
        // drawn over the editor column and the toast. onConfettiFinished is passed as its
        // completion callback.
        Confetti(
            show = confettiShown,
            onAnimationComplete = onConfettiFinished,
            modifier = Modifier.fillMaxSize()
        )
    }
}

/**
 * Cuts a label to maxLength characters and adds an ellipsis. For example, "Health Health Health"
 * (20 characters) becomes "Health Health..." because its first 13 characters are "Health Health".
 * A text of exactly 13 characters or fewer comes back unchanged.
 */
fun truncateText(text: String, maxLength: Int = 13): String {
    return if (text.length > maxLength) text.take(maxLength) + "..." else text
}

/**
 * Tag chip built on a Material 3 FilterChip.
 */
@Composable
fun TagCapsule(
    text: String,
    selected: Boolean,
    onToggle: (String) -> Unit,
    color: Color
) {
    // Draws one tag chip; tapping it calls onToggle with the chip's own label text. The
    // interaction source is remembered for each chip, so its press state survives recomposition.
    val interactionSource = remember { MutableInteractionSource() }

    // Selected and unselected chips share the same container color at 75% alpha. Selection shows
    // only through the label, drawn at full alpha versus 0.8, and through the border, which
    // becomes the primary color at 1dp when selected.
    FilterChip(
        selected = selected,
        onClick = { onToggle(text) },
        label = {
                Text(
                    text = text,
                    color = if (selected) MaterialTheme.colorScheme.onSurface else MaterialTheme.colorScheme.onSurface.copy(
                        alpha = 0.8f
                    ), style = MaterialTheme.typography.bodySmall,
                )
        },
        modifier = Modifier
            .padding(horizontal = 5.dp, vertical = 0.dp),
        colors = FilterChipDefaults.filterChipColors(
            containerColor = color.copy(alpha = 0.75f),
            labelColor = MaterialTheme.colorScheme.onSurface,
            selectedContainerColor = color.copy(alpha = 0.75f),
        ),
        border = FilterChipDefaults.filterChipBorder(
            enabled = true,
            selected = selected,
            borderColor = MaterialTheme.colorScheme.outline,
            selectedBorderColor = MaterialTheme.colorScheme.primary,
            disabledBorderColor = color,
            disabledSelectedBorderColor = color,
            borderWidth = (-20).dp,
            selectedBorderWidth = 1.dp
        ),
        interactionSource = interactionSource
    )
}

@Composable
private fun AddNewTagButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Draws the add-tag chip. It is always passed selected = false and has transparent borders in
    // every state, so it never looks selected. Its secondary container colors set it apart from
    // the tag chips, and its icon has the fixed content description "Add Tag".
    val interactionSource = remember { MutableInteractionSource() }

    FilterChip(
        selected = false,
        onClick = onClick,
        label = { Icon(
            Icons.Filled.Add,
            contentDescription = "Add Tag",
            modifier = Modifier.size(24.dp)
        ) },
        modifier = modifier
            .padding(horizontal = 5.dp, vertical = 0.dp),
        // Different look from TagCapsule - use a secondary-like style
        colors = FilterChipDefaults.filterChipColors(
            containerColor = MaterialTheme.colorScheme.secondaryContainer,
            labelColor = MaterialTheme.colorScheme.onSecondaryContainer,
            selectedContainerColor = MaterialTheme.colorScheme.secondaryContainer
        ),
        border = FilterChipDefaults.filterChipBorder(
            enabled = true,
            selected = false,
            borderColor = Color.Transparent,
            selectedBorderColor = Color.Transparent,
            disabledBorderColor = Color.Transparent,
            disabledSelectedBorderColor = Color.Transparent,
            borderWidth = 1.dp,
            selectedBorderWidth = 1.dp
        ),
        interactionSource = interactionSource
    )
}

/**
 * Lays out the add button first, then one chip per tag in list order, and wraps onto new rows when
 * the width runs out. The rows are pulled 7dp closer together by the negative vertical spacing.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun TagsSection(
    tags: List<SelectableTag>,
    selectedTags: List<String>,
    onToggleTag: (String) -> Unit,
    isDarkTheme: Boolean,
    onAddNewTag: () -> Unit
) {
    // Using FlowRow to allow tags to wrap on smaller screens
    FlowRow(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 8.dp, vertical = 4.dp),
        horizontalArrangement = Arrangement.Start,
        verticalArrangement = Arrangement.spacedBy((-7).dp)
    ) {
        // "Add New Tag" button as the first item in the FlowRow
        val interactionSource = remember { MutableInteractionSource() }
        // The add button is always the first child, so it stays at the start of the first row
        // however many tags follow.
        AddNewTagButton(
            onClick = onAddNewTag,
            modifier = Modifier.clickable(
                interactionSource = interactionSource,
                indication = null
            ) { onAddNewTag() },
        )

        // Display existing tags
        tags.forEach { tag ->
            val name = truncateText(tag.name)
            // Selection is matched on the tag id, and only the shown label is truncated. Two tags
            // whose names share their first 13 characters therefore still show and toggle
            // separately, because onToggleTag receives tag.id.
            val isSelected = selectedTags.contains(tag.id)
            // Pass the appropriate tag color based on the current theme
            val tagColor = tag.color.getKotlinColor(if (isDarkTheme) ColorScheme.DARK else ColorScheme.LIGHT)
            // The chip color depends on the isDarkTheme parameter. TagsSection does not read the
            // system theme itself, so the caller chooses which ColorScheme is used.
            TagCapsule(
                text = name,
                selected = isSelected,
                onToggle = { onToggleTag(tag.id) },
                color = tagColor
            )
        }
    }
}

/**
 * Draws the create-tag dialog. Nothing is composed while show is false, so the checks below run
 * only while the dialog is visible.
 */
@Composable
private fun CreateTagDialog(
    show: Boolean,
    tagName: String,
    onTagNameChange: (String) -> Unit,
    onDismiss: () -> Unit,
    onCreate: () -> Unit,
    tags: List<SelectableTag>
) {
    if (show) {
        // The name is checked after trimming. It must be non-empty, at most 40 characters long,
        // and not match an existing tag. For example, input "  Tech " trims to "Tech", which has 4
        // characters and passes the length check.
        val trimmedName = tagName.trim()
        // Existing names are trimmed too, and case is ignored. Typing "tech" therefore counts as a
        // duplicate of an existing tag named " Tech", and the create button stays disabled.
        val isDuplicate = tags.any { it.name.trim().equals(trimmedName, ignoreCase = true) }

        // The Cancel button, a back press or a tap outside the dialog all call onDismiss. The text
        // field shows and edits the untrimmed name through onTagNameChange, so the caller's stored
        // name may keep its surrounding spaces.
        AlertDialog(
            onDismissRequest = onDismiss,
            confirmButton = {
                TextButton(
                    onClick = {
                        if (trimmedName.isNotEmpty() && trimmedName.length <= 40 && !isDuplicate) {
                            // The same three checks control both the button's enabled flag and
                            // this click handler, so onCreate runs only for a name that passes all
                            // three.
                            onCreate()
                        }
                    },
                    enabled = trimmedName.isNotEmpty() && trimmedName.length <= 40 && !isDuplicate
                ) {
                    Text(stringResource(R.string.note_view_create_tag_dialog_create))
                }
            },
            dismissButton = {
                TextButton(onClick = onDismiss) {
                    Text(stringResource(R.string.note_view_create_tag_dialog_cancel))
                }
            },
            title = {
                Text(stringResource(R.string.note_view_create_tag_dialog_title))
            },
            text = {
                TextField(
                    value = tagName,
                    onValueChange = onTagNameChange,
                    modifier = Modifier.fillMaxWidth(),
                    placeholder = {
                        Text(stringResource(R.string.note_view_create_tag_dialog_placeholder))
                    },
                    singleLine = true
                )
            }
        )
    }
}

@Composable
private fun BetaTesterOfferModal(
    show: Boolean,
    expirationDate: String,
    onClaim: () -> Unit,
) {
    // The dismiss request does nothing, so back presses and outside taps leave the dialog open. It
    // disappears only when the caller sets show to false. The claim button is its only action, and
    // the title slot is left empty.
    if (show) {
        AlertDialog(
            onDismissRequest = {}, // Non-dismissible
            confirmButton = {
                Button(
                    onClick = onClaim,
                    modifier = Modifier.fillMaxWidth(),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = MaterialTheme.colorScheme.primary,
                        contentColor = MaterialTheme.colorScheme.onPrimary
                    )
                ) {
                    Text(text = stringResource(id = R.string.action_claim))
                }
            },
            title = {
            },
            text = {
                Column(
                    verticalArrangement = Arrangement.Top, // Align content to the top
                    horizontalAlignment = Alignment.Start // Align content to the start (left)
                ) {
                    // The expiration date is placed into the message string as it is. NoteScreen
                    // passes an empty string when its flow holds null.
                    Text(
                        text = stringResource(id = R.string.beta_tester_offer_message, expirationDate),
                        style = MaterialTheme.typography.bodyMedium
                    )
                }
            }
        )
    }
}

// Unified Previews
@Preview(name = "Empty State", showBackground = true)
@Composable
fun NoteScreenEmptyStatePreview() {
    // This preview has a database selected and no tags property. It therefore shows the full
    // editor with the configure-tags hint, not the empty-databases message.
    InstantNotionTheme {
        NoteScreenPreviewContent(
            database = CurrentDatabase(
                databases = listOf(SelectableDatabase(id = "1", name = "Podcasts")),
                database = SelectableDatabase(
                    id = "1",
                    name = "Podcasts",
                ),
                selectableTags =
                    listOf(
                        SelectableTag("1", "Comedy", NotionColor("pink")),
                        SelectableTag("2", "Tech", NotionColor("purple")),
                        SelectableTag("3", "Lifestyle", NotionColor("teal")),
                        SelectableTag("4", "Health Health Health", NotionColor("orange")),
                        SelectableTag("5", "DIY", NotionColor("default"))
                    ),
                tagsProperty = null,
                databasesCount = 1,

            )
        )
    }
}
@Preview(name = "Filled State", showBackground = true)
@Composable
fun NoteScreenFilledStatePreview() {
    InstantNotionTheme {
        // The setup matches the previous preview except for the selected database's name, so this
        // preview also shows the configure-tags hint.
        NoteScreenPreviewContent(
            database = CurrentDatabase(
                databases = listOf(SelectableDatabase(id = "1", name = "Podcasts")),
                database = SelectableDatabase(
                    id = "1",
                    name = "Podcast",
                ),
                selectableTags =
                    listOf(
                        SelectableTag("1", "Comedy", NotionColor("pink")),
                        SelectableTag("2", "Tech", NotionColor("purple")),
                        SelectableTag("3", "Lifestyle", NotionColor("teal")),
                        SelectableTag("4", "Health Health Health", NotionColor("orange")),
                        SelectableTag("5", "DIY", NotionColor("default"))
                    ),
                tagsProperty = null,
                databasesCount = 1,
            )
        )
    }
}

@Preview(name = "Error State", showBackground = true)
@Composable
fun NoteScreenErrorStatePreview() {
    InstantNotionTheme {
        // An empty databases list sends NoteScreen into its empty-state branch, which shows the
        // message and the edit-databases call to action.
        NoteScreenPreviewContent(
            database = CurrentDatabase(
                database = null,
                selectableTags =
                    listOf(
                        SelectableTag("1", "Comedy", NotionColor("pink")),
                        SelectableTag("2", "Tech", NotionColor("purple")),
                        SelectableTag("3", "Lifestyle", NotionColor("teal")),
                        SelectableTag("4", "Health Health Health", NotionColor("orange")),
                        SelectableTag("5", "DIY", NotionColor("default"))
                    ),
                tagsProperty = null,
                databasesCount = 0,
                databases = listOf()
            )
        )
    }
}

/**
 * Builds fixed flows for NoteScreen: the given CurrentDatabase, tag ids "1" and "3" selected, no
 * available tags, a closed create-tag dialog and a hidden beta offer. The flows are created anew
 * on each composition and never emit again, and every callback is an empty lambda, so interacting
 * with the preview changes nothing.
 */
@Composable
fun NoteScreenPreviewContent(database: CurrentDatabase) {
    // Create mock StateFlows
    val selectableDatabasesFlow = MutableStateFlow(
        listOf(
            SelectableDatabase(id = "1", name = "Podcasts")
        )
    ).asStateFlow()

    val currentDatabaseFlow = MutableStateFlow(database).asStateFlow()
    val selectedTagsFlow = MutableStateFlow(listOf("1", "3")).asStateFlow()
    // These are passed without asStateFlow, which still fits the StateFlow parameters because
    // MutableStateFlow is a subtype of StateFlow.
    val showCreateTagDialogFlow = MutableStateFlow(false)
    val newTagNameFlow = MutableStateFlow("")
    val availableTagsFlow = MutableStateFlow<List<SelectableTag>>(emptyList())
    val showBetaOfferFlow = MutableStateFlow(false)
    val betaExpirationDateFlow = MutableStateFlow<String?>(null)

    // With showAllDatabases set to true, the dropdown lists every database in the given
    // CurrentDatabase followed by the edit-databases entry. The fixed note "My note" keeps the
    // save button enabled.
    NoteScreen(
        selectableDatabasesState = selectableDatabasesFlow,
        currentDatabaseState = currentDatabaseFlow,
        note = "My note",
        availableTags = availableTagsFlow,
        selectedTagsState = selectedTagsFlow,
        onNoteChange = {},
        onToggleTag = {},
        onSelectedDatabase = {},
        onSaveNote = {},
        openSettings = {},
        configureTagsForCurrentDatabase = {},
        onShowCreateTagDialog = {},
        onHideCreateTagDialog = {},
        onUpdateNewTagName = {},
        onCreateNewTag = {},
        showCreateTagDialog = showCreateTagDialogFlow,
        newTagName = newTagNameFlow,
        openSavedNotes = {},
        openEditDatabases = {},
        showAllDatabases = true,
        showBetaOffer = showBetaOfferFlow,
        betaExpirationDate = betaExpirationDateFlow,
        onClaimBetaOffer = {},
    )
}
