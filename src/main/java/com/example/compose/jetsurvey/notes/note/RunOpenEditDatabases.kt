/*
 * Suspend function that just calls the given non-suspending edit-databases callback.
 */
package com.example.compose.jetsurvey.notes.note

internal suspend fun runOpenEditDatabases(openEditDatabases: () -> Unit) {
    openEditDatabases()
}
