package com.example.compose.jetsurvey.notes.note

/**
 * A database the user can pick, by Notion id and title.
 */
data class SelectableDatabase(val id: String, val name: String)
