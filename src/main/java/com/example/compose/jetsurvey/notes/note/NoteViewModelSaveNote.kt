/*
 * Saves a note to Notion for the note screen and routes the outcome. The note goes to
 * notionService with the database id, the tags property id and the selected tag ids. The
 * saved-note preference and the analytics profile are then updated, and the result type picks one
 * of three NoteViewModel handlers, each given today's count and the new total.
 */
package com.example.compose.jetsurvey.notes.note

import com.example.compose.jetsurvey.services.NoteSaveResult
import com.example.compose.jetsurvey.services.PreferenceDataStoreConstants
import com.example.compose.jetsurvey.storage.models.databases.DatabaseProperty

/**
 * Sends the note, then updates the saved-note counters, then hands the result to its handler. Any
 * exception along the way goes to handleException with the note text and tags.
 */
internal suspend fun NoteViewModel.saveNote(
        currentDb: CurrentDatabase,
        noteContent: String,
        tagsProperty: DatabaseProperty?,
        selectedTags: List<SelectableTag>,
    ) {
        try {
            logger.info("Calling handleUserNoteSave")
            // currentDb.database must be set, because the !! throws a NullPointerException that
            // the catch below passes to handleException. A missing tags property sends an empty
            // id.
            val result = notionService.handleUserNoteSave(
                currentDb.database!!.id,
                noteContent,
                tagsProperty?.id ?: "",
                selectedTags.map { it.id },
            )
            logger.info("handleUserNoteSave completed with result: $result")

            // Count today's notes and bump the stored total before dispatching on the result
            val notesCountToday = notesRepository.getNotesCountSavedToday()
            // The counter is bumped for every result, including retry and error outcomes. A
            // missing preference reads as 0, so the first save stores 1; a stored 4 becomes 5.
            val savedNotes = preferencesService.getFirstPreference(PreferenceDataStoreConstants.saved_notes, 0) + 1
            preferencesService.putPreference(PreferenceDataStoreConstants.saved_notes, savedNotes)
            // This is sent after the preference write, so a failed write skips the analytics
            // update and goes straight to the catch.
            analyticsService.profilePreference("TotalNotes", savedNotes)

            when (result) {
                is NoteSaveResult.SentToNotion -> {
                    handleSuccess(currentDb, selectedTags, notesCountToday, savedNotes, result.pageUrl)
                }

                is NoteSaveResult.ShouldBeRetried -> {
                    // The retry and error handlers receive only the note's length, not its text.
                    handleRetry(currentDb, selectedTags, notesCountToday, savedNotes, result, noteContent.length)
                }

                is NoteSaveResult.ErrorWithNoPerspectives -> {
                    handleError(currentDb, selectedTags, notesCountToday, savedNotes, result, noteContent.length)
                }
            }
        } catch (e: Exception) {
            logger.severe("Error in handleUserNoteSave: ${e.message}")
            // This also runs if a result handler or the counter update throws after the note was
            // already sent.
            handleException(e, noteContent, selectedTags)
        }
    }
