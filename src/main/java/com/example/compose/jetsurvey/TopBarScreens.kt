/*
 * Describes each screen's top app bar: visibility, navigation icon, click handler, observable
 * title and actions. BaseTopBarScreens supplies defaults of a hidden bar with no icon or actions,
 * and holds the title in a private MutableStateFlow exposed read-only. Concrete screens set their
 * route, and screens with a visible bar also set a back arrow.
 */
package com.example.compose.jetsurvey

import androidx.appcompat.view.menu.ActionMenuItem
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.ui.graphics.vector.ImageVector
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

interface TopBarScreens {
    /**
     * Each instance owns its own title flow, which starts at null, so titles never leak between
     * screen objects.
     */
    abstract class BaseTopBarScreens : TopBarScreens {
        override val isAppBarVisible: Boolean
            get() = false

        override val navigationIcon: ImageVector?
            get() = null

        override val navigationIconContentDescription: String?
            get() = null

        /**
         * Null until assigned from outside, for example by SetBackButton.
         */
        override var onNavigationIconClick: ((AppBarIcons) -> Unit)? = null

        private val _title: MutableStateFlow<String?> = MutableStateFlow(value = null)
        /**
         * This is a read-only view of _title; setTitle changes reach collectors only while this
         * property still holds that view.
         */
        override var title: StateFlow<String?> = _title.asStateFlow()

        override fun setTitle(title: String) {
            // StateFlow skips equal values, so setting the same title twice emits once.
            _title.update { title }
        }

        override val actions: List<ActionMenuItem>
            get() = emptyList()
    }

    val isAppBarVisible: Boolean
    val navigationIconContentDescription: String?
    val navigationIcon: ImageVector?
    var onNavigationIconClick: ((AppBarIcons) -> Unit)?
    var title: StateFlow<String?>
    val actions: List<ActionMenuItem>
    fun setTitle(title: String)
    val route: String

    /**
     * Keeps every default, so the bar stays hidden with no navigation icon.
     */
    class Note : BaseTopBarScreens() {
        override val route: String = "note-taking-view"
    }

    class Settings : BaseTopBarScreens() {
        override val route: String = "settings-view"
        /**
         * navigationIconContentDescription is never overridden, so it stays null on every screen
         * here.
         */
        override val isAppBarVisible: Boolean = true
        override val navigationIcon: ImageVector = Icons.Default.ArrowBack
    }

    class SettingsDatabases : BaseTopBarScreens() {
        override val route: String = "settings-databases-view"
        override val isAppBarVisible: Boolean = true
        override val navigationIcon: ImageVector = Icons.Default.ArrowBack
    }

    class SingleDatabase: BaseTopBarScreens() {
        /**
         * The pattern string that getScreen matches adds "/{databaseId}" to this value.
         */
        override val route: String = "settings-single-database-view"
        override val isAppBarVisible: Boolean = true
        override val navigationIcon: ImageVector = Icons.Default.ArrowBack
    }


    class SettingsLicenses : BaseTopBarScreens() {
        override val route: String = "settings-licenses-view"
        override val isAppBarVisible: Boolean = true
        override val navigationIcon: ImageVector = Icons.Default.ArrowBack
    }

    class SavedNotes : BaseTopBarScreens() {
        override val route: String = "saved-notes-view"
        override val isAppBarVisible: Boolean = true
        override val navigationIcon: ImageVector = Icons.Default.ArrowBack
    }

}
