/*
 * Analytics event mapped to a Mixpanel event named by its runtime class simple name, without
 * properties.
 */
package com.example.compose.jetsurvey.services

data class NoteView_ViewAppear(val dummy: Boolean = true) : AnalyticsEvent, MixpanelEventConvertible {
    override fun getMixpanelEvent(): MixpanelEvent {
        return MixpanelEvent(
            this::class.java.simpleName,
            mapOf()
        )
    }
}
