/*
 * Wires the licenses screen to its ViewModel. It builds the ViewModel from the application context
 * through LicensesViewModelFactory and passes its library list, together with the app bar state
 * and callbacks, to LicensesScreen.
 */
package com.example.compose.jetsurvey.settings

import android.app.Application
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.viewmodel.compose.viewModel
import com.example.compose.jetsurvey.AppBarState

@Composable
fun LicensesRoute(
    state: AppBarState,
    onBackClick: () -> Unit,
    openLicenses: () -> Unit
) {
    val context = LocalContext.current
    // The ViewModel takes the Application, not the Activity context.
    val application = context.applicationContext as Application
    // Creating the factory on every recomposition is fine: viewModel() uses it only when no
    // instance exists yet.
    val factory = LicensesViewModelFactory(application)
    // The ViewModel is scoped to the nearest ViewModelStoreOwner, so the instance survives
    // recomposition and configuration changes.
    val licensesViewModel: LicensesViewModel = viewModel(factory = factory)
    LicensesScreen(
        appBarState = state,
        onBackClick = onBackClick,
        openLicenses = openLicenses,
        libraries = licensesViewModel.libraries
    )
}
