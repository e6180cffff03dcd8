// Stands in for the klibnotion library (org.jraf:klibnotion), which no package registry serves:
// HTTP settings of the client; the logging level is the java.util.logging level requests are logged at.
package org.jraf.klibnotion.client

import java.util.logging.Level

class HttpConfiguration(val loggingLevel: HttpLoggingLevel)

/**
 * Only INFO is defined in this stub, whereas klibnotion's HttpLoggingLevel also has NONE, HEADERS,
 * BODY and ALL.
 */
enum class HttpLoggingLevel(internal val level: Level) {
    INFO(Level.INFO),
}
