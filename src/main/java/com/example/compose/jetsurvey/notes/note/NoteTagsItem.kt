/*
 * Lazy list item that passes the current tag and selection lists to the tag section, with null
 * read as empty. It launches the create-tag dialog callback in the given coroutine scope.
 */
package com.example.compose.jetsurvey.notes.note

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
internal fun LazyItemScope.NoteTagsItem(
    tags: State<List<SelectableTag>?>,
    selectedTags: State<List<String>?>,
    onToggleTag: (String) -> Unit,
    coroutineScope: CoroutineScope,
    onShowCreateTagDialog: () -> Unit,
) {
    // Reading .value subscribes this item to both states, so it recomposes when either list
    // changes.
    TagsSection(
        tags = tags.value.orEmpty(),
        selectedTags = selectedTags.value.orEmpty(),
        onToggleTag = onToggleTag,
        isDarkTheme = isSystemInDarkTheme(),
        onAddNewTag = {
            coroutineScope.launch {
                onShowCreateTagDialog()
            }
        }
    )
}
