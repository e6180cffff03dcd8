/*
 * Coroutine exception handler that logs each uncaught exception at severe level through the
 * service's logger, without rethrowing or recovering.
 */
package com.example.compose.jetsurvey.services

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineExceptionHandler

class NotionServiceExceptionHandler(key: CoroutineExceptionHandler.Key, private val service: NotionService) :
        AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            // Only the exception's string form is logged, so no stack trace is written.
            service.logger.severe("Handled exception: $exception")
        }
    }
