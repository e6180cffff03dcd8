/*
 * Analytics event converted to a Mixpanel event named by its runtime class simple name, with no
 * properties attached.
 */
package com.example.compose.jetsurvey.services

data class Note_PotentialDuplicate_NoteIgnored(val dummy: Boolean = true) : AnalyticsEvent, MixpanelEventConvertible {
    override fun getMixpanelEvent(): MixpanelEvent {
        return MixpanelEvent(
            this::class.java.simpleName,
            mapOf()
        )
    }
}
