/*
 * Keeps NoteViewModel's database and tag state in step with each emitted CurrentDatabase: an id
 * change resets selected tags and stores the new id, then available tags are refreshed or cleared.
 */
package com.example.compose.jetsurvey.notes.note

import kotlinx.coroutines.flow.FlowCollector

class CurrentDatabaseCollector(private val viewModel: NoteViewModel): FlowCollector<CurrentDatabase?> {
    override suspend fun emit(value: CurrentDatabase?) {
        // Update the current database ID
        val newDatabaseId = value?.database?.id
        // A null value or database gives id null, so switching to no database also clears the
        // selected tags.
        if (viewModel._currentDatabaseId.value != newDatabaseId) {
            viewModel.logger.fine("Database changed to: ${value?.database?.id}:${value?.database?.name}")
            viewModel._selectedTagsState.value = emptyList()
            viewModel._currentDatabaseId.value = newDatabaseId
        }

        // Load tags for the new database
        if (value?.database != null && value.tagsProperty != null) {
            // Reached only when both database and tagsProperty are non-null; a null selectableTags
            // still yields an empty list.
            viewModel._availableTags.value = value.selectableTags ?: emptyList()
            viewModel.logger.fine("Set tags for database ${value.database?.id}:${value.database?.name} - count: ${value.selectableTags?.size}")
        } else {
            viewModel._availableTags.value = emptyList()
            viewModel.logger.fine("Cleared tags - no valid database or property")
        }
    }
}
