/*
 * Analytics event turned into a Mixpanel event whose name is the runtime class simple name, with
 * an empty property map.
 */
package com.example.compose.jetsurvey.services

data class NoteView_SavedNote_OpenInNotion(val dummy: Boolean = true) : AnalyticsEvent, MixpanelEventConvertible {
    override fun getMixpanelEvent(): MixpanelEvent {
        return MixpanelEvent(
            this::class.java.simpleName,
            mapOf()
        )
    }
}
