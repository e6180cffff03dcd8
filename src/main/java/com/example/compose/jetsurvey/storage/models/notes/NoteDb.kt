/*
 * Defines the Room row for one note, keyed by a string id.
 */
package com.example.compose.jetsurvey.storage.models.notes

import androidx.room.Entity
import androidx.room.PrimaryKey
import java.util.Date

@Entity(tableName = "notes")
data class NoteDb(
    @PrimaryKey val id: String,
    val workspaceName: String,
    val workspaceId: String,
    val botId: String,
    val tagsIds: String,
    val tagsColumnId: String?,
    val tags: String,
    val savedDate: Date,
    val databaseName: String,
    val databaseId: String,
    val content: String) {
    /**
     * These fields are declared outside the constructor, so data-class equals, hashCode and copy
     * ignore them, but Room still stores them as columns.
     */
    var uploadedDate: Date? = null
    var notionUrl: String? = null
    var notionPageId: String? = null
    var failedUploadTries: Int = 0
}
