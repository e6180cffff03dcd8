/*
 * Gives a printable summary of an event's properties for logging.
 */
package com.example.compose.jetsurvey.services

/**
 * Yields "-" when there are no properties or reading them throws, so an empty map is never
 * printed.
 */
val MixpanelEventConvertible.propertiesAsString: String
    get() {
        return try {
            // getMixpanelEvent is called twice, once for the test and once for the text.
            if (getMixpanelEvent().properties.isEmpty()) {
                "-"
            } else {
                getMixpanelEvent().properties.toString()
            }
        } catch (e: Exception) {
            "-"
        }
    }
