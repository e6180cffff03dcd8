/*
 * Builds a java.util.logging Logger whose records go to Logcat, and adds helpers that write severe
 * messages straight to Logcat. Logger.getLogger returns one shared instance per name, so
 * getAndroidLogger changes that logger for every caller. It clears the handlers first, so calling
 * it twice for the same name still leaves one handler.
 */
package com.example.compose.jetsurvey.helpers

import android.util.Log
import java.util.logging.Handler
import java.util.logging.Level
import java.util.logging.LogRecord
import java.util.logging.Logger

/**
 * Android Logcat과 연동되는 Logger 생성
 */
fun getAndroidLogger(name: String): Logger {
    val logger = Logger.getLogger(name)
    // At INFO, FINE and lower records are dropped before they reach the handler.
    logger.level = Level.INFO
    
    // 기존 핸들러들을 제거
    logger.handlers.forEach { logger.removeHandler(it) }
    
    // Android Handler 생성
    val androidHandler = object : Handler() {
        override fun publish(record: LogRecord) {
            // This checks the handler's own level and filter, which come after the logger's level
            // check.
            if (!isLoggable(record)) return
            
            val logName = record.loggerName
            val message = record.message
            val throwable = record.thrown
            
            // For example, Level.CONFIG matches no branch and goes to Log.d.
            when (record.level) {
                Level.SEVERE -> Log.e(logName, message, throwable)
                Level.WARNING -> Log.w(logName, message, throwable)
                Level.INFO -> Log.i(logName, message, throwable)
                Level.FINE -> Log.d(logName, message, throwable)
                Level.FINER, Level.FINEST -> Log.v(logName, message, throwable)
                else -> Log.d(logName, message, throwable)
            }
        }
        
        override fun flush() {}
        override fun close() {}
    }
    
    logger.addHandler(androidHandler)
    // Records stop here, so the root logger's own Logcat handler doesn't print them a second time
    logger.useParentHandlers = false
    
    return logger
}

/**
 * Extension function for Logger - 더 간편한 로깅
 */
fun Logger.severe(message: String, exception: Throwable? = null) {
    // Writes straight to Log instead of going through the handlers, so only the logger's level
    // applies.
    if (isLoggable(Level.SEVERE)) {
        if (exception != null) {
            Log.e(name, message, exception)
        } else {
            Log.e(name, message)
        }
    }
}

@JvmName("severeTo") fun severe(logger: Logger, message: String, exception: Throwable) = logger.severe(message, exception)
