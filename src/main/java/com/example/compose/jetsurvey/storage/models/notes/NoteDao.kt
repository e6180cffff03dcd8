/*
 * Gives Room access to the notes table. Reads return Flows that emit again when the table changes.
 * Writes and the upload marker are suspend calls, and a date-range count backs the daily total.
 */
package com.example.compose.jetsurvey.storage.models.notes

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import java.util.Date
import kotlinx.coroutines.flow.Flow

@Dao
interface NoteDao {
    @Query("SELECT * FROM notes ORDER BY savedDate DESC")
    fun getAllNotes(): Flow<List<NoteDb>>

    @Query("SELECT * FROM notes WHERE id = :noteId")
    fun getByNoteId(noteId: String): Flow<NoteDb>

    /**
     * A note counts as not uploaded when its page id is stored as null or as an empty string.
     */
    @Query("SELECT * FROM notes WHERE notionPageId IS NULL OR notionPageId = '' ")
    fun getNotUploadedNotes(): List<NoteDb>

    /**
     * The start bound is inclusive and the end bound is exclusive, so back-to-back ranges never
     * count the same note twice.
     */
    @Query("SELECT COUNT(id) FROM notes WHERE savedDate >= :start AND savedDate < :end")
    suspend fun getNotesCountBetween(
        start: Date,
        end: Date
    ): Int
    /**
     * REPLACE makes this insert act as an upsert: any existing row with the same id is replaced by
     * the new one.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(note: NoteDb)

    @Delete
    suspend fun delete(note: NoteDb)

    @Query("UPDATE notes SET uploadedDate = :uploadDate, notionPageId = :pageId, notionUrl = :pageUrl WHERE id = :noteId")
    suspend fun markAsUploadedWithNotionInfo(noteId: String?, uploadDate: Date?, pageId: String?, pageUrl: String?)
}
