/*
 * Builds the app's navigation shell: a Scaffold whose top bar is driven by a shared AppBarState, a
 * NavHost with two nested graphs ("onboarding" and "note"), and a snackbar host drawn over the
 * content. The host picks the top-level graph from startFeature, and flags from the caller pick
 * the first screen inside each graph. Screens get plain lambdas that call the NavController, so
 * the route strings here must match their navigate calls exactly. One SnackbarHostState and one
 * AppBarState are created per composition and handed to several screens, so messages and title
 * changes from any screen show in the same host and bar.
 */
package com.example.compose.jetsurvey

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.navigation
import androidx.navigation.compose.rememberNavController
import com.example.compose.jetsurvey.storage.models.AppContainer
import com.example.compose.jetsurvey.notes.note.NoteRoute
import com.example.compose.jetsurvey.notes.savednotes.SavedNotesRoute
import com.example.compose.jetsurvey.onboarding.connect.OnboardingConnectRoute
import com.example.compose.jetsurvey.onboarding.success.OnboardingSuccessRoute
import com.example.compose.jetsurvey.onboarding.welcome.OnboardingWelcomeRoute
import com.example.compose.jetsurvey.settings.LicensesRoute
import com.example.compose.jetsurvey.settings.SettingsRoute
import com.example.compose.jetsurvey.settings.databases.SettingsDatabasesRoute
import com.example.compose.jetsurvey.settings.databases.single.SingleDatabaseRoute
import com.revenuecat.purchases.ui.revenuecatui.Paywall
import com.revenuecat.purchases.ui.revenuecatui.PaywallOptions
import io.sentry.compose.withSentryObservableEffect
import kotlinx.coroutines.CoroutineScope

/**
 * The only top-level destinations are the graphs "onboarding" and "note", so startFeature is
 * expected to name one of them. The default navController is wrapped with Sentry's observable
 * effect before use.
 */
@Composable
fun InstantNotionNavigationHost(
    startFeature: String,
    container: AppContainer,
    navController: NavHostController = rememberNavController().withSentryObservableEffect(),
    didStartAuth: Boolean,
    didFinishOnboarding: Boolean,
    launchType: MainActivity.LaunchType
) {
    // Remembered so it survives recomposition; the onboarding connect, note and saved-notes
    // screens share it, and the SnackbarHost at the bottom of the Box shows their messages.
    val snackbarHostState = remember { SnackbarHostState() }
    // Created once and reused by the top bar and by each screen that receives appBarState.
    val appBarState = rememberAppBarState(navController)

    Scaffold(
        topBar = {
            if (appBarState.isVisible) {
                // Drawn only while appBarState.isVisible is true, so AppBarState decides per
                // screen whether the bar exists; when it is hidden the Scaffold's top padding
                // shrinks to match.
                InstantNotionTopAppBar(
                    appBarState = appBarState,
                    modifier = Modifier.fillMaxWidth(),
                    navController = navController,
                )
            }
        },
    ) { innerPadding ->
        Box(modifier = Modifier.fillMaxSize()) {
            // Padding by innerPadding keeps screen content below the top bar when it is shown.
            NavHost(
                navController = navController,
                startDestination = startFeature,
                modifier = Modifier.padding(innerPadding)
            ) {
                // When didStartAuth is true the welcome screen is skipped and the graph opens
                // directly on the database question screen.
                navigation(
                    startDestination = if (didStartAuth) "onboarding-database-question-view" else "onboarding-welcome-view",
                    route = "onboarding") {
                    composable("onboarding-welcome-view") {
                        OnboardingWelcomeRoute(
                            onNext = {
                                navController.navigate("onboarding-database-question-view")
                            }
                        )
                    }
                    composable("onboarding-database-question-view") {
                        // Back uses navigateUp, so it returns to whichever screen sits below; when
                        // the graph started here, that may leave the graph entirely.
                        OnboardingConnectRoute(
                            onBack = {
                                navController.navigateUp()
                            },
                            onNext = {
                                navController.navigate("onboarding-success-view-")
                            },
                            snackbarHostState = snackbarHostState,
                            context = navController.context
                        )
                    }
                    // The route keeps its trailing hyphen; the navigate call in the connect
                    // screen's onNext uses the same string and the two must change together.
                    composable("onboarding-success-view-") {
                        OnboardingSuccessRoute(
                            onNavigateToNote = {
                                navController.navigate("note") {
                                    // Inclusive pops the whole onboarding graph, its own entry
                                    // included. Example: [onboarding, welcome, question, success]
                                    // becomes [note, note-taking-view], so back from notes cannot
                                    // reach onboarding.
                                    popUpTo("onboarding") {
                                        inclusive = true
                                    }
                                }
                            }
                        )
                    }
                }
                // Only a URL_CALLBACK launch after onboarding has finished opens on the databases
                // settings screen. Example: URL_CALLBACK with didFinishOnboarding false still
                // opens note-taking-view.
                navigation(
                    startDestination = if (launchType == MainActivity.LaunchType.URL_CALLBACK && didFinishOnboarding) "settings-databases-view" else "note-taking-view",
                    route = "note",
                ) {
                    composable("note-taking-view") {
                        // Each callback pushes a new screen. onOpenDatabaseSettings fills the
                        // {databaseId} segment of the single-database route declared below.
                        NoteRoute(
                            openSettings = {
                                navController.navigate("settings-view")
                            },
                            openSavedNotes = {
                                navController.navigate("saved-notes-view")
                            },
                            onEditDatabases = {
                                navController.navigate("settings-databases-view")
                            },
                            onOpenDatabaseSettings = { databaseId ->
                                navController.navigate("settings-single-database-view/$databaseId")
                            },
                            snackbarHostState = snackbarHostState,
                            onShowPaywall = {
                                navController.navigate("paywall")
                            }
                        )
                    }
                    composable("saved-notes-view") {
                        // Back uses navigateUp, which returns to the note screen this is opened
                        // from.
                        SavedNotesRoute(
                            appBarState = appBarState,
                            onBackClick = { navController.navigateUp() },
                            snackbarHostState = snackbarHostState,
                        )
                    }
                    composable("settings-view") {
                        // Both the databases screen and the paywall can be opened from here as
                        // well as from the note screen, so those screens handle being reached from
                        // either place.
                        SettingsRoute(
                            appBarState = appBarState,
                            onBackClick = {
                                navController.navigateUp()
                            },
                            openDatabasesSettings = {
                                navController.navigate("settings-databases-view")
                            },
                            openLicenses = {
                                navController.navigate("settings-licenses-view")
                            },
                            onShowPaywall = { navController.navigate("paywall") },
                        )
                    }
                    composable("settings-databases-view") {
                        SettingsDatabasesRoute(
                            appBarState = appBarState,
                            onBackClick = {
                                // Go back to settings when opened from there, otherwise reset to the note screen
                                if (navController.previousBackStackEntry?.destination?.route == "settings-view") {
                                    navController.navigateUp()
                                } else {
                                    // Clears everything up to and including the note graph (the
                                    // onboarding graph is gone once onboarding finished), so
                                    // note-taking-view is the only screen left and back does not
                                    // return to this screen.
                                    navController.navigate("note-taking-view") {
                                        popUpTo("note") {
                                            inclusive = true
                                        }
                                    }
                                }
                            },
                            onOpenSingleDatabaseSettings = { databaseId ->
                                navController.navigate("settings-single-database-view/$databaseId")
                            },
                            navController = navController,
                            context = navController.context
                        )
                    }
                    // The {databaseId} segment is the placeholder matched by the
                    // "settings-single-database-view/$databaseId" strings used by the note and
                    // databases screens.
                    composable("settings-single-database-view/{databaseId}") {
                        SingleDatabaseRoute(
                            appBarState = appBarState,
                            onBackClick = {
                                navController.navigateUp()
                            }
                        )
                    }
                    composable("settings-licenses-view") {
                        LicensesRoute(
                            state = appBarState,
                            onBackClick = {
                                navController.navigateUp()
                            },
                            openLicenses = {},
                        )
                    }

                    // Paywall Screen
                    composable("paywall") {
                        // The service comes from the application singleton rather than the
                        // container parameter, and createPaywallListener runs each time this
                        // destination recomposes.
                        val subscriptionService = InstantNotionApplication.instance.container.subscriptionService
                        // The lambda given to PaywallOptions.Builder is the paywall's dismiss
                        // request, so every exit path below decides where the user lands after
                        // closing it.
                        Paywall(
                            options = PaywallOptions.Builder {
                                // Handle navigation back when paywall is dismissed
                                try {
                                    // The entry under the paywall, or null when the paywall is the
                                    // only entry on the stack.
                                    val previousEntry = navController.previousBackStackEntry

                                    // Plain pop when there is a real screen to return to.
                                    // Otherwise note-taking-view is opened: popping to "note"
                                    // non-inclusively keeps the graph entry, and launchSingleTop
                                    // avoids stacking a second copy on top.
                                    if (previousEntry != null && previousEntry.destination.route != "paywall") {
                                        navController.popBackStack()
                                    } else {
                                        navController.navigate("note-taking-view") {
                                            popUpTo("note") { 
                                                inclusive = false
                                            }
                                            launchSingleTop = true
                                        }
                                    }
                                } catch (e: Exception) {
                                    // Reached only if the first attempt throws; pops with
                                    // popUpTo(0) inclusive and opens note-taking-view as a
                                    // single-top entry.
                                    try {
                                        navController.navigate("note-taking-view") {
                                            popUpTo(0) { inclusive = true } 
                                            launchSingleTop = true
                                        }
                                    } catch (e2: Exception) {
                                        try {
                                            // Second fallback navigates to the graph route itself,
                                            // so its start destination follows the same launchType
                                            // and didFinishOnboarding rule as the graph
                                            // declaration.
                                            navController.navigate("note") {
                                                popUpTo(0) {
                                                    inclusive = true
                                                }
                                            }
                                        } catch (e3: Exception) {
                                            // Last resort; e3 is dropped, and anything
                                            // popBackStack throws here is not caught.
                                            navController.popBackStack()
                                        }
                                    }
                                }
                            }.setListener(subscriptionService.createPaywallListener()).build()
                        )
                    }
                }
            }
            // Placed after NavHost inside the Box so it draws above screen content. Its offset is
            // the top inset plus 8dp; with a 64dp bar it sits at 72dp.
            SnackbarHost(
                hostState = snackbarHostState,
                modifier = Modifier
                    .align(Alignment.TopCenter)
                    .padding(top = innerPadding.calculateTopPadding() + 8.dp)
            )
        }
    }
}

/**
 * Renders the bar from AppBarState: title from a nullable StateFlow, optional navigation icon
 * whose click is passed back to appBarState with AppBarIcons.NavigationIcon, and all colors taken
 * from background and onBackground. A null flow leaves the title slot empty; a null value shows an
 * empty string.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun InstantNotionTopAppBar(
    appBarState: AppBarState,
    modifier: Modifier = Modifier,
    navController: NavController,
) {
    // getTitle runs again on each recomposition, and collectAsState subscribes to whatever it
    // returns.
    val title = appBarState.getTitle(navController.context)

    val titleState = title?.collectAsState()

    TopAppBar(
        title = {
            if (titleState != null) {
                Text(text = titleState.value ?: "")
            }
        },
        modifier = modifier,
        navigationIcon = {
            val navigationIcon = appBarState.navigationIcon
            if (navigationIcon != null) {
                IconButton(
                    onClick = { appBarState.onNavigationIconClick(AppBarIcons.NavigationIcon) }
                ) {
                    Icon(
                        navigationIcon,
                        contentDescription = appBarState.navigationIconContentDescription
                    )
                }
            }
        },
        actions = {
            if (appBarState.actions.isNotEmpty()) {
            }
        },
        colors = TopAppBarDefaults.topAppBarColors(
            containerColor = MaterialTheme.colorScheme.background,
            navigationIconContentColor = MaterialTheme.colorScheme.onBackground,
            titleContentColor = MaterialTheme.colorScheme.onBackground,
            actionIconContentColor = MaterialTheme.colorScheme.onBackground
        )
    )
}

/**
 * remember has no keys, so the first navController and scope are kept for the life of the call
 * site even if later arguments differ. The default scope is tied to this composition and is
 * cancelled when it leaves.
 */
@Composable
fun rememberAppBarState(
    navController: NavController,
    scope: CoroutineScope = rememberCoroutineScope(),
) = remember { AppBarState(navController, scope) }
