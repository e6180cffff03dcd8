/*
 * Connects the single-database settings screen to its ViewModel. It passes the back action through
 * unchanged and forwards property selection to the ViewModel.
 */
package com.example.compose.jetsurvey.settings.databases.single

import androidx.compose.runtime.Composable
import androidx.lifecycle.viewmodel.compose.viewModel
import com.example.compose.jetsurvey.AppBarState

@Composable
fun SingleDatabaseRoute(
    appBarState: AppBarState,
    onBackClick: () -> Unit,
) {
    // The factory runs only when this owner has no cached instance; recompositions reuse the same
    // ViewModel.
    val viewModel: SingleDatabaseViewModel = viewModel(factory = SingleDatabaseViewModelFactory())
    // uiState is passed uncollected, so observing it is left to the screen.
    SingleDatabaseScreen(
        state = appBarState,
        onBackClick = onBackClick,
        onPropertySelected = { viewModel.onPropertySelected(it) },
        uiState = viewModel.uiState,
    )
}
