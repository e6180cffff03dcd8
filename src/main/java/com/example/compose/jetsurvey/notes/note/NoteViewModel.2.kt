package com.example.compose.jetsurvey.notes.note

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.compose.viewModel
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

const val EDIT_DATABASES_DROPDOWN_OPTION = "edit-databases-option"

@Composable
fun NoteRoute(
    openSettings: () -> Unit,
    openSavedNotes: () -> Unit,
    onEditDatabases: () -> Unit,
    onOpenDatabaseSettings: (String) -> Unit,
    snackbarHostState: SnackbarHostState,
    onShowPaywall: () -> Unit,
) {  
    LaunchedEffect(Unit) {
    }

    // viewModel() reuses any instance already held by the current ViewModelStoreOwner, so this
    // factory and the callbacks it captures are only used on first creation; later recompositions
    // with new lambdas don't reach the existing ViewModel.
    val viewModel: NoteViewModel = viewModel(
        factory = NoteViewModelFactory(
            onEditDatabases = onEditDatabases,
            onOpenDatabaseSettings = onOpenDatabaseSettings,
            snackbarHostState = snackbarHostState,
            onShowPaywall = onShowPaywall,
            openSavedNotes = openSavedNotes
        )
    )

    // Collect the isPro state directly in the route
    val isPro by viewModel.isProUserState.collectAsState()
    
    // Extract all needed values from the ViewModel
    val note = viewModel.note
    val selectableDatabases = viewModel.selectableDatabasesState
    val selectedDatabase = viewModel.currentDatabaseState
    // Exposes only tag ids to the screen. The StateFlow starts as an empty list until the first
    // mapped emission and, being shared Eagerly in viewModelScope, keeps collecting until the
    // ViewModel is cleared.
    val selectedTags = viewModel.selectedTagsState.map { tags -> 
        tags.map { it.id }
    }.stateIn(
        viewModel.viewModelScope, 
        SharingStarted.Eagerly, 
        emptyList()
    )
    val showCreateTagDialog = viewModel.showCreateTagDialog
    val newTagName = viewModel.newTagName
    val availableTags = viewModel.availableTags
    
    // Reading .value here makes this composable recompose whenever the limit text changes.
    val noteLimit = viewModel.notesLimitText.collectAsState()

    val showConfetti = viewModel.showConfetti
    val showBetaOffer = viewModel.showBetaTesterOffer
    val betaTesterOfferExpirationDate = viewModel.betaTesterOfferExpirationDate
    
    // Create event handlers directly in the route
    val onSelectedDatabase = { databaseId: String -> viewModel.onSelectedDatabase(databaseId) }
    val onUpdateNote = { newNote: String -> viewModel.updateNote(newNote) }
    val onSelectedTag = { tagId: String -> viewModel.tagIdSelected(tagId) }
    // The save runs in viewModelScope, so this returns at once without waiting, and the save
    // continues even if the caller's coroutine is cancelled. The trailing Unit discards the Job.
    val onSaveNote: suspend () -> Unit = { viewModel.viewModelScope.launch { viewModel.onSaveNote() }; Unit }
    val onOpenSavedNotes = { viewModel.openSavedNotes() }
    // Like the save and tag-creation handlers, this launches in viewModelScope rather than
    // suspending until the tags are configured.
    val onUpdateTags: suspend () -> Unit = {
        viewModel.viewModelScope.launch {
            viewModel.configureTagsForCurrentDatabase()
        }
    }
    val onShowCreateTagDialog = { viewModel.showCreateTagDialog() }
    val onHideCreateTagDialog = { viewModel.hideCreateTagDialog() }
    val onUpdateNewTagName = { name: String -> viewModel.updateNewTagName(name) }
    val onCreateTag: suspend () -> Unit = { viewModel.viewModelScope.launch { viewModel.createNewTag() } }
    val onHideConfetti = { viewModel.hideConfetti() }
    val onClaimBetaTesterOffer: suspend () -> Unit = { viewModel.viewModelScope.launch { viewModel.claimBetaTesterOffer() } }
    NoteScreen(
        onSelectedDatabase = onSelectedDatabase,
        note = note,
        onUpdateNote = onUpdateNote,
        onSelectedTag = onSelectedTag,
        onSaveNote = onSaveNote,
        openSettings = openSettings,
        onOpenSavedNotes = onOpenSavedNotes,
        onEditDatabases = onEditDatabases,
        onUpdateTags = onUpdateTags,
        selectableDatabases = selectableDatabases,
        selectedDatabase = selectedDatabase,
        selectedTags = selectedTags,
        showCreateTagDialog = showCreateTagDialog,
        newTagName = newTagName,
        onShowCreateTagDialog = onShowCreateTagDialog,
        onHideCreateTagDialog = onHideCreateTagDialog,
        onUpdateNewTagName = onUpdateNewTagName,
        onCreateTag = onCreateTag,
        availableTags = availableTags,
        noteLimitInfoState = noteLimit.value,
        showConfetti = showConfetti,
        onHideConfetti = onHideConfetti,
        isPro = isPro,
        showBetaTesterOffer = showBetaOffer,
        betaTesterOfferExpirationDate = betaTesterOfferExpirationDate,
        onClaimBetaTesterOffer = onClaimBetaTesterOffer,
    )
}
