/*
 * Renders one lazy-list item for a user's auth state by wrapping AnimatedDatabasesContent in an
 * AnimatedVisibility block. The five constructor values are stored and passed through unchanged,
 * and the class reads none of them itself. Because invoke is a member extension on LazyItemScope,
 * callers must run it inside a lazy list item and bring this object into scope with with().
 */
package com.example.compose.jetsurvey.settings.databases

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.example.compose.jetsurvey.services.UserAuthState
import kotlinx.coroutines.CoroutineScope

class AuthStateItem(
    private val authState: UserAuthState,
    private val state: State<SettingsDatabasesViewModel.SettingsDatabasesUiState.Success>,
    private val coroutineScope: CoroutineScope,
    private val onDatabaseSelected: suspend (String) -> Unit,
    private val onPropertySelected: suspend (String, String) -> Unit
) {
    /**
     * Builds the auth state UI item.
     */
    @Composable
    fun LazyItemScope.invoke() {
        // Visibility is the constant true, so this wrapper never hides the item. The modifier adds
        // 20 dp of horizontal padding around all of the content.
        AnimatedVisibility(
            visible = true,
            modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp),
            enter = fadeIn() + expandVertically()
        ) {
            with(
                AnimatedDatabasesContent(
                    authState = authState,
                    state = state,
                    coroutineScope = coroutineScope,
                    onDatabaseSelected = onDatabaseSelected,
                    onPropertySelected = onPropertySelected
                )
            ) {
                // The label picks the AnimatedVisibility lambda's scope as the extension receiver.
                // The surrounding with() supplies the content object as the dispatch receiver for
                // its Content member extension.
                this@AnimatedVisibility.Content()
            }
        }
    }
}
