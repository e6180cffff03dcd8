/*
 * Saves a note by uploading it to Notion and returning the upload's result unchanged.
 */
package com.example.compose.jetsurvey.services

import com.example.compose.jetsurvey.storage.models.notes.NoteDb

suspend fun NotionService.saveUserNote(noteToInsert: NoteDb): NoteSaveResult {
    return uploadToNotion(noteToInsert)
}
