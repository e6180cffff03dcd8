/*
 * Immutable value that holds the database list, an optional selected database, optional selectable
 * tags, an optional tag property and a database count.
 */
package com.example.compose.jetsurvey.notes.note

import com.example.compose.jetsurvey.storage.models.databases.DatabaseProperty

class CurrentDatabase(
    val databases: List<SelectableDatabase>,
    val database: SelectableDatabase?,
    val selectableTags: List<SelectableTag>?,
    val tagsProperty: DatabaseProperty?,
    val databasesCount: Int,
)
