package com.example.compose.jetsurvey.notes.savednotes

import com.example.compose.jetsurvey.storage.models.notes.NoteDb
import java.time.LocalDate

/**
 * Pairs one calendar date with its notes. LocalDate carries no time of day or zone.
 * Not a data class: NoteDb's equality ignores the upload fields, so equal groups would keep the
 * state flows from passing on a note that was just uploaded.
 */
class NotesGroup(
    val date: LocalDate,
    val notes: List<NoteDb>
)
