/*
 * Maps route strings to new top-bar screen objects, and lets composables attach a back handler and
 * a title to the app bar state's current screen.
 */
package com.example.compose.jetsurvey

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect

/**
 * The single-database case matches only the literal "{databaseId}" pattern, not a route with a
 * real id filled in; a null or unknown route gives null.
 */
fun getScreen(route: String?): TopBarScreens? {
    return when (route) {
        "note-taking-view" -> TopBarScreens.Note()
        "settings-view" -> TopBarScreens.Settings()
        "settings-databases-view" -> TopBarScreens.SettingsDatabases()
        "settings-single-database-view/{databaseId}" -> TopBarScreens.SingleDatabase()
        "settings-licenses-view" -> TopBarScreens.SettingsLicenses()
        "saved-notes-view" -> TopBarScreens.SavedNotes()
        else -> null
    }
}

@Composable
fun SetBackButton(state: AppBarState?, onBackClick: () -> Unit) {
    val screen = state?.currentScreen
    // The effect is keyed on the screen alone, so a changed onBackClick, or a changed title in
    // SetTitle, is not applied until the screen instance changes.
    LaunchedEffect(screen) {
        screen?.onNavigationIconClick = {
            when (it) {
                AppBarIcons.NavigationIcon -> onBackClick()
            }
        }
    }
}

@Composable
fun SetTitle(state: AppBarState?, title: String) {
    val screen = state?.currentScreen
    LaunchedEffect(screen) {
        screen?.setTitle(title)
    }
}
