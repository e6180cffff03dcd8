/*
 * Wraps ChangeDatabasesAnimatedContent in a full-width AnimatedVisibility block to form one
 * lazy-list item, passing the scope and callback through unchanged. Because visible is the
 * constant true, this wrapper never hides the item.
 */
package com.example.compose.jetsurvey.settings.databases

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import kotlinx.coroutines.CoroutineScope

class ChangeDatabasesItem(
    private val coroutineScope: CoroutineScope,
    private val connectNotionDatabases: () -> Unit
) {
    @Composable
    fun LazyItemScope.invoke() {
        AnimatedVisibility(
            visible = true,
            modifier = Modifier.fillMaxWidth(),
            enter = fadeIn() + expandVertically()
        ) {
            with(
                ChangeDatabasesAnimatedContent(
                    coroutineScope = coroutineScope,
                    connectNotionDatabases = connectNotionDatabases
                )
            ) {
                // This call resolves to ChangeDatabasesAnimatedContent's invoke and not to this
                // class's own invoke, because the label makes the receiver an
                // AnimatedVisibilityScope rather than a LazyItemScope.
                this@AnimatedVisibility.invoke()
            }
        }
    }
}
