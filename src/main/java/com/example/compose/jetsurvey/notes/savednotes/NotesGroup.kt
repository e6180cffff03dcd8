package com.example.compose.jetsurvey.notes.savednotes

import com.example.compose.jetsurvey.storage.models.notes.NoteDb
import java.time.LocalDate

/**
 * Pairs one calendar date with its notes. LocalDate carries no time of day or zone.
 */
data class NotesGroup(
    val date: LocalDate,
    val notes: List<NoteDb>
)
