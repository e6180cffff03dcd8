/*
 * Analytics event for a failed notes sync, converted to a Mixpanel event named after this class's
 * simple name with the error message as its only property.
 */
package com.example.compose.jetsurvey.notes.savednotes

import com.example.compose.jetsurvey.services.AnalyticsEvent
import com.example.compose.jetsurvey.services.MixpanelEvent
import com.example.compose.jetsurvey.services.MixpanelEventConvertible

internal data class SavedNotesSyncErrorEvent(
    val error: String,
) : AnalyticsEvent, MixpanelEventConvertible {
    override fun getMixpanelEvent(): MixpanelEvent = MixpanelEvent(
            name = this.javaClass.simpleName,
            properties = mapOf("error" to error),
        )
}
