/*
 * Drives the saved-notes screen: a repository stream is grouped by local day into NotesGroup
 * lists, and each grouping is written into one MutableStateFlow that the route hands to
 * SavedNotesScreen. Sync only toggles isSyncing around the Notion queue run, so the note list
 * changes only through the repository stream. Copy and open failures are reported through the
 * caller's SnackbarHostState in viewModelScope, since showSnackbar suspends.
 */
package com.example.compose.jetsurvey.notes.savednotes

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.lifecycle.viewmodel.compose.viewModel
import com.example.compose.jetsurvey.AppBarState
import java.time.LocalDate
import java.time.ZoneId
import java.util.Date
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.material3.SnackbarDuration
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.compose.jetsurvey.R
import com.example.compose.jetsurvey.helpers.getAndroidLogger
import com.example.compose.jetsurvey.services.IAnalyticsService
import com.example.compose.jetsurvey.services.INotionService
import com.example.compose.jetsurvey.services.SavedNotesView_ViewAppear
import com.example.compose.jetsurvey.services.SavedNotes_CopyNote
import com.example.compose.jetsurvey.services.SavedNotes_CopyNotionLink
import com.example.compose.jetsurvey.services.SavedNotes_OpenInNotion
import com.example.compose.jetsurvey.services.SavedNotes_SyncRequested
import com.example.compose.jetsurvey.storage.models.notes.INotesRepository
import com.example.compose.jetsurvey.storage.models.notes.NoteDb
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Uses the device's default zone at each call, so one instant can fall on different days: a note
 * saved at 23:30 UTC is grouped under the next day on a UTC+2 device.
 */
internal fun Date.toLocalDate(): LocalDate {
    return this.toInstant().atZone(ZoneId.systemDefault()).toLocalDate()
}

@Composable
fun SavedNotesRoute(
    appBarState: AppBarState,
    onBackClick: () -> Unit,
    snackbarHostState: SnackbarHostState
) {
    // viewModel() uses the factory only when no SavedNotesViewModel exists yet for this owner, so
    // later recompositions get the stored instance with the snackbarHostState it was first built
    // with.
    val viewModel: SavedNotesViewModel = viewModel(factory = SavedNotesViewModelFactory(snackbarHostState))
    // Passes the StateFlow itself, not its current value, so reading it here does not make this
    // route recompose on state changes.
    val uiState = viewModel.uiState
    SavedNotesScreen(
        state = appBarState,
        onBackClick = onBackClick,
        uiState = uiState,
        onSyncClick = viewModel::syncNotes,
        onCopyNote = viewModel::copyNoteContent,
        onCopyNotionLink = viewModel::copyNotionLink,
        onOpenInNotion = viewModel::openInNotion
    )
}

class SavedNotesViewModel @Inject constructor(
    private val notesRepository: INotesRepository,
    private val analyticsService: IAnalyticsService,
    private val notionService: INotionService,
    @ApplicationContext private val context: Context,
    private val snackbarHostState: SnackbarHostState
) : ViewModel() {
    
    private val logger = getAndroidLogger("SavedNotesViewModel")
    
    /**
     * Starts as an empty Success rather than Empty, so the screen shows an empty list until the
     * repository first emits.
     */
    private val _uiState = MutableStateFlow<SavedNotesUiState>(SavedNotesUiState.Success(emptyList()))
    val uiState: StateFlow<SavedNotesUiState> = _uiState.asStateFlow()
    
    /**
     * SharingStarted.Lazily starts the repository collection when the init collector subscribes
     * and keeps it until viewModelScope is cancelled, and the emptyList seed is the first value
     * that collector sees. Example: notes saved at 09:00 and 18:00 on one day and 08:00 on a later
     * day give two groups, the later day first, with 18:00 listed before 09:00.
     */
    private val notesFlow = notesRepository.getAllItemsStream()
        .map { notes ->
            logger.info("Received ${notes.size} notes from repository")
            // Group notes by date
            notes
                .groupBy { it.savedDate.toLocalDate() }
                .map { (date, groupNotes) ->
                    NotesGroup(
                        date = date,
                        notes = groupNotes.sortedByDescending { it.savedDate } // Most recent first within group
                    )
                }
                .sortedByDescending { it.date } // Most recent groups first
        }
        .stateIn(
            viewModelScope,
            SharingStarted.Lazily,
            emptyList()
        )
    
    init {
        analyticsService.track(SavedNotesView_ViewAppear())
        // Update UI state when notes change
        viewModelScope.launch {
            // Only groupedNotes is replaced, so an isSyncing flag set by syncNotes survives note
            // updates that arrive during a sync; Empty becomes Success with the new groups.
            notesFlow.collect { groups ->
                logger.info("Updating UI with ${groups.size} groups")
                _uiState.update { currentState ->
                    when (currentState) {
                        is SavedNotesUiState.Success -> currentState.copy(groupedNotes = groups)
                        is SavedNotesUiState.Empty -> SavedNotesUiState.Success(groups)
                    }
                }
            }
        }
    }
    
    /**
     * Returns at once because the work is launched; isSyncing is cleared both after the queue run
     * and after any caught Exception.
     */
    fun syncNotes() {
        viewModelScope.launch {
            try {
                analyticsService.track(SavedNotes_SyncRequested())
                // Set loading state
                _uiState.update { currentState ->
                    when (currentState) {
                        is SavedNotesUiState.Success -> currentState.copy(isSyncing = true)
                        is SavedNotesUiState.Empty -> SavedNotesUiState.Success(emptyList(), isSyncing = true)
                    }
                }
                // The queue run is moved to Dispatchers.IO; groupedNotes is never touched here, so
                // changes to stored notes reach the screen only through notesFlow.
                withContext(Dispatchers.IO) { notionService.processNotesQueue() }
                
                // Update UI to completed state
                _uiState.update { currentState ->
                    when (currentState) {
                        is SavedNotesUiState.Success -> currentState.copy(isSyncing = false)
                        is SavedNotesUiState.Empty -> SavedNotesUiState.Success(emptyList(), isSyncing = false)
                    }
                }
            } catch (e: Exception) {
                // A null exception message is recorded as "Unknown error"; the failure goes only
                // to analytics, and no snackbar is shown.
                analyticsService.track(SavedNotesSyncErrorEvent(error = e.message ?: "Unknown error"))
                // Update UI to error state
                _uiState.update { currentState ->
                    when (currentState) {
                        is SavedNotesUiState.Success -> currentState.copy(
                            isSyncing = false
                        )
                        is SavedNotesUiState.Empty -> SavedNotesUiState.Success(
                            groupedNotes = emptyList(),
                            isSyncing = false
                        )
                    }
                }
            }
        }
    }
    
    /**
     * Stores text under the clip label "Instant Notion", and the success snackbar is launched only
     * after setPrimaryClip returns; any Exception in these steps shows errorMessage instead.
     */
    private fun copyToClipboard(text: String, successMessage: String, errorMessage: String) {
        try {
            val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            val clip = ClipData.newPlainText("Instant Notion", text)
            clipboard.setPrimaryClip(clip)
            viewModelScope.launch {
                snackbarHostState.showSnackbar(
                    message = successMessage,
                    withDismissAction = true,
                    duration = SnackbarDuration.Short
                )
            }
        } catch (e: Exception) {
            viewModelScope.launch {
                snackbarHostState.showSnackbar(
                    message = errorMessage,
                    withDismissAction = true,
                    duration = SnackbarDuration.Short
                )
            }
        }
    }
    
    /**
     * Both message strings are resolved before the copy, although only one is shown.
     */
    fun copyNoteContent(note: NoteDb) {
        analyticsService.track(SavedNotes_CopyNote())
        copyToClipboard(
            note.content,
            context.getString(R.string.saved_notes_copy_note_success),
            context.getString(R.string.saved_notes_copy_note_error)
        )
    }
    
    fun copyNotionLink(note: NoteDb) {
        // A null notionUrl makes this a no-op: no analytics event, no clipboard change and no
        // snackbar.
        note.notionUrl?.let { url ->
            analyticsService.track(SavedNotes_CopyNotionLink())
            copyToClipboard(
                url,
                context.getString(R.string.saved_notes_copy_link_success),
                context.getString(R.string.saved_notes_copy_link_error)
            )
        }
    }
    
    fun openInNotion(note: NoteDb) {
        note.notionUrl?.let { url ->
            analyticsService.track(SavedNotes_OpenInNotion())
            try {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                // context is the application context, not an Activity, and Android requires
                // FLAG_ACTIVITY_NEW_TASK to start an activity from outside one; without it
                // startActivity throws.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(intent)
            } catch (e: Exception) {
                // Reached when, for example, no installed app handles the URL and startActivity
                // throws ActivityNotFoundException.
                viewModelScope.launch {
                    snackbarHostState.showSnackbar(
                        message = context.getString(R.string.saved_notes_open_notion_error),
                        withDismissAction = true,
                        duration = SnackbarDuration.Short
                    )
                }
            }
        }
    }
}
