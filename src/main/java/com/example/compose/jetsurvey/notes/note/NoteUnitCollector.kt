package com.example.compose.jetsurvey.notes.note

import kotlinx.coroutines.flow.FlowCollector

/**
 * Collector that discards every value, for flows collected only for their effects.
 */
object NoteUnitCollector : FlowCollector<Unit> {
    override suspend fun emit(value: kotlin.Unit) {
        // Emitted values are ignored; collecting only drives the upstream flow
    }
}
