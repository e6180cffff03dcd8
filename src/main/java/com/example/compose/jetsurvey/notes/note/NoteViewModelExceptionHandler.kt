/*
 * Catches uncaught coroutine failures and logs only the exception message at severe level through
 * the logger of the note view model it holds.
 */
package com.example.compose.jetsurvey.notes.note

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineExceptionHandler

class NoteViewModelExceptionHandler(
    key: CoroutineExceptionHandler.Key,
    private val model: NoteViewModel
) :
    AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        model.logger.severe("Coroutine exception: ${exception.message}")
    }
}
