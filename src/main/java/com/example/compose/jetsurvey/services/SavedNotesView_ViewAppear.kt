/*
 * Event with no payload: its Mixpanel form carries only the class name and an empty property map.
 */
package com.example.compose.jetsurvey.services

/// Notifies AnalyticsService that user viewed "Saved notes"
data class SavedNotesView_ViewAppear(
    val dummy: Boolean = true
) : AnalyticsEvent, MixpanelEventConvertible {
    override fun getMixpanelEvent(): MixpanelEvent {
        return MixpanelEvent(
            name = this.javaClass.simpleName,
            properties = emptyMap()
        )
    }
}
