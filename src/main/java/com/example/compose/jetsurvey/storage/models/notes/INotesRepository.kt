/*
 * Declares the note storage operations for callers: live streams for reading, suspend calls for
 * writes and upload bookkeeping, and a count of the notes saved on the current day.
 */
package com.example.compose.jetsurvey.storage.models.notes

import java.util.Date
import kotlinx.coroutines.flow.Flow

interface INotesRepository {
    fun getAllItemsStream(): Flow<List<NoteDb>>
    fun getItemStream(id: String): Flow<NoteDb?>
    suspend fun getNotUploadedNotes(): List<NoteDb>
    suspend fun upsertItem(item: NoteDb)
    suspend fun deleteItem(item: NoteDb)
    suspend fun markAsUploadedWithNotionInfo(noteId: String?, uploadDate: Date?, pageId: String?, pageUrl: String?)
    suspend fun refreshNotesFromNotion()
    suspend fun getNotesCountSavedToday(): Int
}
