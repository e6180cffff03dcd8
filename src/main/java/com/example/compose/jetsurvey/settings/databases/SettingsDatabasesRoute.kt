/*
 * Connects the database settings screen to its ViewModel. The route gets or creates the ViewModel,
 * collects its pro and auth state, and passes the remaining flows and handlers on to
 * SettingsDatabasesScreen. Database and property selections are forwarded to the ViewModel.
 * Opening the paywall goes through the app container's subscription and analytics services.
 * navController is optional, so the route can compose without navigation, but then no paywall
 * screen opens.
 */
package com.example.compose.jetsurvey.settings.databases

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.example.compose.jetsurvey.AppBarState
import com.example.compose.jetsurvey.InstantNotionApplication
import com.example.compose.jetsurvey.services.PaywallContext
import com.example.compose.jetsurvey.services.SubscriptionViewOpened

/**
 * context is used only to build the ViewModel factory. appBarState and onBackClick pass straight
 * through to the screen.
 */
@Composable
fun SettingsDatabasesRoute(
    context: Context,
    appBarState: AppBarState,
    onBackClick: () -> Unit,
    onOpenSingleDatabaseSettings: (
        databaseId: String
    ) -> Unit,
    navController: NavController? = null
) {
    // viewModel() returns the instance already held by the current ViewModelStoreOwner, so this
    // factory and its context are used only when that instance is first created.
    val viewModel: SettingsDatabasesViewModel = viewModel(
        factory = SettingsDatabasesViewModelFactory(context)
    )
    // Collecting as state recomposes the screen each time the pro status emits.
    val isPro by viewModel.isProUser.collectAsState()
    // Records the paywall context and tracks the event before navigating. If navController is
    // null, both still happen but no paywall opens.
    val showPaywall: () -> Unit = {
        InstantNotionApplication.instance.container.subscriptionService
            .setCurrentPaywallContext(PaywallContext.MultipleDatabases)
        InstantNotionApplication.instance.container.analyticsService
            .track(SubscriptionViewOpened("MultipleDatabases", PaywallContext.MultipleDatabases))
        navController?.navigate("paywall")
    }
    // uiState is handed over as the ViewModel's flow, left for the screen to observe. authState is
    // collected here and passed as its current value, so each new auth state recomposes this
    // route.
    SettingsDatabasesScreen(
        state = appBarState,
        onBackClick = onBackClick,
        uiState = viewModel.uiState,
        onDatabaseSelected = { viewModel.onSelectedDatabase(it) },
        onPropertySelected = { db, prop -> viewModel.onPropertySelected(db, prop) },
        connectNotionDatabases = viewModel.connectNotionDatabases,
        authState = viewModel.authState.collectAsState().value,
        isPremium = isPro,
        onShowPaywall = showPaywall
    )
}
