package com.example.compose.jetsurvey.notes.savednotes

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.lifecycle.viewmodel.compose.viewModel
import com.example.compose.jetsurvey.AppBarState
import java.time.LocalDate
import java.time.ZoneId
import java.util.Date

/**
 * Uses the device's default zone, so one instant can map to different dates on devices set to
 * different zones.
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
    // viewModel() reuses an existing instance for this owner. The factory, and so this snackbar
    // state, is used only on first creation.
    val viewModel: SavedNotesViewModel = viewModel(factory = SavedNotesViewModelFactory(snackbarHostState))
    val uiState = viewModel.uiState
    SavedNotesScreen(
        appBarState = appBarState,
        onBackClick = onBackClick,
        uiState = uiState,
        onSyncNotes = viewModel::syncNotes,
        onCopyText = viewModel::copyNoteContent,
        onCopyNotionLink = viewModel::copyNotionLink,
        onOpenInNotion = viewModel::openInNotion
    )
}
