/*
 * Turns each emitted list of stored databases into id-and-name SelectableDatabase entries,
 * replacing the published list; an empty emission clears it.
 */
package com.example.compose.jetsurvey.notes.note

import com.example.compose.jetsurvey.storage.models.databases.DatabaseDb

import kotlinx.coroutines.flow.FlowCollector

class NoteDatabasesCollector(private val viewModel: NoteViewModel) : FlowCollector<List<DatabaseDb>> {
    override suspend fun emit(value: List<DatabaseDb>) {

        viewModel._selectableDatabasesState.value =
            value.map { SelectableDatabase(it.id, it.name) }

    }
}
