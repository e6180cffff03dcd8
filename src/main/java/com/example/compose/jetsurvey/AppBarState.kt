/*
 * Tracks which screen is on top of the navigation back stack and derives every top-bar property
 * from it. The init block subscribes once to the controller's back-stack flow in the given scope
 * and maps each entry's route through getScreen into currentScreen. Every other member reads that
 * one snapshot state, so composables that read them recompose when the destination changes.
 */
package com.example.compose.jetsurvey

import android.content.Context
import androidx.appcompat.view.menu.ActionMenuItem
import androidx.compose.runtime.Stable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.navigation.NavController
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

/**
 * Follows the navigation back stack and exposes the top bar of the screen on top (see getScreen).
 * Without a controller (previews) there is no current screen, so the bar stays hidden.
 */
@Stable
class AppBarState(
    navController: NavController? = null,
    scope: CoroutineScope? = null,
) {
    /**
     * Only the back-stack collector writes this. Null makes the bar hidden, with no icon, no
     * description and an empty action list.
     */
    var currentScreen by mutableStateOf<TopBarScreens?>(null)
        private set

    init {
        if (navController != null && scope != null) {
            navController.currentBackStackEntryFlow
                .onEach { currentScreen = getScreen(it.destination.route) }
                .launchIn(scope)
        }
    }

    val isVisible: Boolean
        get() = currentScreen?.isAppBarVisible == true

    val navigationIcon: ImageVector?
        get() = currentScreen?.navigationIcon

    val navigationIconContentDescription: String?
        get() = currentScreen?.navigationIconContentDescription

    val actions: List<ActionMenuItem>
        get() = currentScreen?.actions.orEmpty()

    fun getTitle(context: Context): StateFlow<String?>? = currentScreen?.title

    fun onNavigationIconClick(icon: AppBarIcons) {
        currentScreen?.onNavigationIconClick?.invoke(icon)
    }
}
