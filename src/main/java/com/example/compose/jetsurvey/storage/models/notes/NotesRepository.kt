/*
 * Implements the repository by passing each operation to the NoteDao, logging most calls first.
 * Callers get the DAO's Flows directly, so those stay live as rows change. The daily count works
 * out the bounds of the current local day before it queries.
 */
package com.example.compose.jetsurvey.storage.models.notes

import com.example.compose.jetsurvey.helpers.getAndroidLogger
import java.time.LocalDate
import java.time.ZoneId
import java.util.Date
import kotlinx.coroutines.flow.Flow

class NotesRepository(private val noteDao: NoteDao) : INotesRepository {
    private val logger = getAndroidLogger("NotesRepository")

    override fun getAllItemsStream(): Flow<List<NoteDb>> {
            logger.info("Getting all items stream")
            return noteDao.getAllNotes()
        }

    override fun getItemStream(id: String): Flow<NoteDb?> {
        logger.info("Getting item stream for id: $id")
        return noteDao.getByNoteId(id)
    }

    override suspend fun getNotUploadedNotes(): List<NoteDb> {
        return noteDao.getNotUploadedNotes()
    }

    override suspend fun upsertItem(item: NoteDb) {
        logger.info("Upserting item: ${item.id}")
        noteDao.upsert(item)
    }

    override suspend fun deleteItem(item: NoteDb) {
        logger.info("Deleting item: ${item.id}")
        noteDao.delete(item)
    }

    override suspend fun markAsUploadedWithNotionInfo(noteId: String?, uploadDate: Date?, pageId: String?, pageUrl: String?) {
        logger.info("Marking note $noteId as uploaded with Notion info: pageId=$pageId, url=$pageUrl")
        noteDao.markAsUploadedWithNotionInfo(noteId, uploadDate, pageId, pageUrl)
    }

    override suspend fun refreshNotesFromNotion() {
        logger.info("Refreshing notes from Notion")
    }

    override suspend fun getNotesCountSavedToday(): Int {
        // The device's default time zone defines the day, so at UTC+2 the range begins at 22:00
        // UTC on the previous calendar date.
        val zone = ZoneId.systemDefault()
        val today = LocalDate.now(zone)
        val start = Date.from(today.atStartOfDay(zone).toInstant())
        // Taking the next day's start of day gives the following midnight, which stays correct on
        // daylight-saving days that last 23 or 25 hours.
        val end = Date.from(today.plusDays(1).atStartOfDay(zone).toInstant())
        logger.info("Getting notes count for today: $start to $end")
        return noteDao.getNotesCountBetween(start, end)
    }
}
