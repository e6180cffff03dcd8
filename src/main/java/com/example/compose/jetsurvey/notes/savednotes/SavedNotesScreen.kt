/*
 * Shows a screen of saved notes grouped by date, driven by a StateFlow of SavedNotesUiState that
 * is collected into Compose state. A Success state draws an optional sync progress bar, a
 * scrolling list with one header per date group followed by that group's note cards, and a sync
 * button, while Empty draws only a centred placeholder. Each note card keeps its own menu-open
 * flag and passes every action out through the callbacks it is given, so nothing here changes note
 * data. Date headers come from formatDate, which turns today and yesterday into string resources.
 * The preview feeds a fixed Success state with one uploaded note and one pending note.
 */
package com.example.compose.jetsurvey.notes.savednotes

import android.content.res.Resources
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.example.compose.jetsurvey.AppBarState
import com.example.compose.jetsurvey.R
import com.example.compose.jetsurvey.SetBackButton
import com.example.compose.jetsurvey.SetTitle
import com.example.compose.jetsurvey.storage.models.notes.NoteDb
import com.example.compose.jetsurvey.theme.InstantNotionTheme
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.Date
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

@Composable
fun SavedNotesScreen(
    state: AppBarState?,
    onBackClick: () -> Unit,
    uiState: StateFlow<SavedNotesUiState>,
    onSyncClick: () -> Unit,
    onCopyNote: (NoteDb) -> Unit,
    onCopyNotionLink: (NoteDb) -> Unit,
    onOpenInNotion: (NoteDb) -> Unit,
) {
    // The screen recomposes each time the flow emits, starting from the flow's current value.
    val notesUiState by uiState.collectAsState()
    // Resources are read here because formatDate is a plain function with no access to
    // LocalContext, so the header items pass them in.
    val resources = LocalContext.current.resources

    SetBackButton(state = state, onBackClick = onBackClick)
    SetTitle(state = state, title = stringResource(R.string.saved_notes_title))

    Surface(
        modifier = Modifier.fillMaxSize(),
        color = MaterialTheme.colorScheme.background,
    ) {
        Box(modifier = Modifier.fillMaxSize()) {
            // The state is bound to a local val so the Success branch can smart-cast it, which a
            // delegated property does not allow.
            when (val notesState = notesUiState) {
                is SavedNotesUiState.Success -> {
                    // The Box stacks its children, so the bar is drawn at the top over the list
                    // instead of pushing the list down.
                    if (notesState.isSyncing) {
                        LinearProgressIndicator(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(horizontal = 16.dp),
                        )
                    }

                    // A Success state with no groups shows the same placeholder as Empty, but
                    // unlike Empty it still shows the sync button below.
                    if (notesState.groupedNotes.isEmpty()) {
                        EmptyNotesPlaceholder()
                    } else {
                        LazyColumn(
                            modifier = Modifier.fillMaxSize(),
                            contentPadding = PaddingValues(16.dp),
                            verticalArrangement = Arrangement.spacedBy(12.dp),
                        ) {
                            // Each group adds a header item keyed by its LocalDate and then one
                            // item per note keyed by id. Keys must be unique across the whole
                            // list, because LazyColumn rejects duplicates, so two groups with the
                            // same date or a note id repeated anywhere would break the list.
                            notesState.groupedNotes.forEach { group ->
                                item(key = group.date) {
                                    Text(
                                        text = formatDate(group.date, resources),
                                        modifier = Modifier.padding(bottom = 4.dp),
                                        style = MaterialTheme.typography.titleMedium,
                                    )
                                }
                                items(group.notes, key = NoteDb::id) { note ->
                                    NoteCard(
                                        note = note,
                                        onCopyNote = onCopyNote,
                                        onCopyNotionLink = onCopyNotionLink,
                                        onOpenInNotion = onOpenInNotion,
                                    )
                                }
                            }
                        }
                    }
                    // Declared after the list inside the Box, so it floats over the bottom-end
                    // corner of the list and stays there while the list scrolls or a sync runs.
                    Button(
                        onClick = onSyncClick,
                        modifier = Modifier.align(Alignment.BottomEnd).padding(16.dp),
                    ) { Text(text = stringResource(R.string.saved_notes_sync_button)) }
                }

                // Empty offers no sync button, only the placeholder.
                SavedNotesUiState.Empty -> EmptyNotesPlaceholder()
            }
        }
    }
}

@Composable
private fun EmptyNotesPlaceholder() {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(horizontal = 32.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            text = stringResource(R.string.saved_notes_empty_placeholder),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodyLarge,
            textAlign = TextAlign.Center,
        )
    }
}

@Composable
private fun NoteCard(
    note: NoteDb,
    onCopyNote: (NoteDb) -> Unit,
    onCopyNotionLink: (NoteDb) -> Unit,
    onOpenInNotion: (NoteDb) -> Unit,
) {
    // The menu flag is remembered for each card, so opening one card's menu leaves the others
    // closed.
    var showMenu by remember { mutableStateOf(false) }

    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = MaterialTheme.shapes.medium,
        colors = CardDefaults.cardColors(
            containerColor = MaterialTheme.colorScheme.surface,
        ),
        elevation = CardDefaults.cardElevation(defaultElevation = 1.dp, pressedElevation = 0.dp),
    ) {
        // The bottom padding depends on upload state: a pending note gets 12dp, and an uploaded
        // one gets 8dp because no pending label is added under the row.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(
                    start = 16.dp,
                    top = 12.dp,
                    end = 8.dp,
                    bottom = if (note.uploadedDate == null) 12.dp else 8.dp,
                ),
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top,
            ) {
                // weight(1f) gives the text column all width left after the menu button, so long
                // titles and content wrap instead of pushing the button off the card.
                Column(modifier = Modifier
                    .weight(1f)
                    .padding(end = 8.dp)) {
                    Text(
                        text = note.databaseName,
                        modifier = Modifier.padding(bottom = 4.dp),
                        color = MaterialTheme.colorScheme.onSurface,
                        style = MaterialTheme.typography.titleMedium,
                    )
                    // take(3000) caps the text at 3000 characters, so a 5000-character note shows
                    // its first 3000 and a shorter note shows in full.
                    Text(
                        text = note.content.take(3000),
                        color = MaterialTheme.colorScheme.onSurface,
                        style = MaterialTheme.typography.bodyLarge,
                    )
                }

                Box(modifier = Modifier.offset(y = (-4).dp)) { // Slightly move up.
                    IconButton(
                        onClick = { showMenu = true },
                    ) {
                        Icon(
                            imageVector = Icons.Default.MoreVert,
                            contentDescription = null,
                        )
                    }

                    // The menu sits in the same Box as the button and so opens anchored to it;
                    // tapping outside sets the flag back to false.
                    DropdownMenu(
                        expanded = showMenu,
                        onDismissRequest = { showMenu = false },
                    ) {
                        // Each menu item runs its callback first and then closes the menu.
                        DropdownMenuItem(
                            text = { Text(text = stringResource(R.string.saved_notes_action_copy_note)) },
                            onClick = {
                                onCopyNote(note)
                                showMenu = false
                            },
                        )
                        // The link actions need both an upload date and a Notion URL. An uploaded
                        // note without a URL, like any pending note, gets only the copy action.
                        if (note.uploadedDate != null && note.notionUrl != null) {
                            DropdownMenuItem(
                                text = { Text(text = stringResource(R.string.saved_notes_action_copy_link)) },
                                onClick = {
                                    onCopyNotionLink(note)
                                    showMenu = false
                                },
                            )
                            DropdownMenuItem(
                                text = { Text(text = stringResource(R.string.saved_notes_action_open_notion)) },
                                onClick = {
                                    onOpenInNotion(note)
                                    showMenu = false
                                },
                            )
                        }
                    }
                }
            }

            // The pending label marks notes not yet uploaded, and it matches the 12dp bottom
            // padding chosen above.
            if (note.uploadedDate == null) {
                Text(
                    text = stringResource(R.string.saved_notes_pending_upload),
                    modifier = Modifier.padding(top = 8.dp),
                    color = MaterialTheme.colorScheme.secondary,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
        }
    }
}

/**
 * Compares the date with LocalDate.now() in the system default zone on every call, so the labels
 * follow the device clock. For example, the day before yesterday and any future date both miss the
 * first two branches and are formatted as a four-digit year, a two-digit month and a two-digit day
 * joined by slashes.
 */
private fun formatDate(date: LocalDate, resources: Resources): String {
    val today = LocalDate.now()
    val yesterday = today.minusDays(1)
    // A when with a subject matches by equals, so any LocalDate with the same year, month and day
    // as today or yesterday takes that branch.
    return when (date) {
        today -> resources.getString(R.string.saved_notes_date_today)
        yesterday -> resources.getString(R.string.saved_notes_date_yesterday)
        else -> date.format(
            DateTimeFormatter.ofPattern("yyyy/MM/dd")
        )
    }
}

@Preview
@Composable
fun SavedNotesScreenPreview() {
    val workspaceName = "Test"
    val workspaceId = "1"
    val databaseName = "Test DB"
    val botId = "1"
    // Two notes share one database name, so both cards show the same title and differ only in
    // their content and upload state.
    val dummyNotes: List<NoteDb> =
        listOf(
            NoteDb(
                id = "1",
                workspaceName = workspaceName,
                workspaceId = workspaceId,
                botId = botId,
                tagsIds = "",
                tagsColumnId = null,
                "",
                savedDate = Date(),
                databaseName = databaseName,
                databaseId = "1",
                content = "Test note 1",
            ).apply {
                // uploadedDate is set after construction, which makes this note uploaded while the
                // second stays pending, so the preview shows both card layouts. The link menu
                // items also depend on notionUrl.
                uploadedDate = Date()
            },
            NoteDb(
                id = "2",
                workspaceName = workspaceName,
                workspaceId = workspaceId,
                botId = botId,
                tagsIds = "",
                tagsColumnId = null,
                "",
                savedDate = Date(),
                databaseName = databaseName,
                databaseId = "1",
                content = "Test note 2 pending"
            ),
        )

    InstantNotionTheme {
        Surface {
            // The single group is dated today, so its header shows the today string resource
            // instead of a formatted date.
            val previewState = MutableStateFlow<SavedNotesUiState>(
                SavedNotesUiState.Success(
                    groupedNotes = listOf(
                        NotesGroup(
                            date = LocalDate.now(),
                            notes = dummyNotes
                        )
                    ),
                ),
            )
            // A null AppBarState and no-op callbacks are enough here because the preview only
            // draws the screen and handles no actions.
            SavedNotesScreen(
                state = null,
                onBackClick = {},
                uiState = previewState,
                onSyncClick = {},
                onCopyNote = {},
                onCopyNotionLink = {},
                onOpenInNotion = {},
            )
        }
    }
}
