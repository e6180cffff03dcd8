/*
 * Installs a JVM-wide default uncaught-exception handler that only prints the thread name and the
 * exception to stderr. An exception on a thread left over from a finished test therefore reaches
 * this handler, which does not end the process.
 */
package com.example.compose.jetsurvey

import org.junit.runner.Description
import org.junit.runner.notification.RunListener

/**
 * Surefire listener: before any test, the JVM gets a default handler that prints uncaught exceptions.
 * The app's crash handlers hand on to the handler they found, as on a device, and Mixpanel's ends
 * the process when it found none; here a test's leftover threads outlive its app (and its files) and
 * would end the test JVM.
 */
class UncaughtExceptionsPrinted : RunListener() {
    override fun testRunStarted(description: Description?) {
        Thread.setDefaultUncaughtExceptionHandler { thread, e -> System.err.println("Uncaught in ${thread.name}: $e") }
    }
}
