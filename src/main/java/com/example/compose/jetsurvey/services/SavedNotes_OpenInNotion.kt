package com.example.compose.jetsurvey.services

/// Notifies AnalyticsService that user did tap "Open in notion" on Saved Notes Feed
data class SavedNotes_OpenInNotion(
    val dummy: Boolean = true
) : AnalyticsEvent, MixpanelEventConvertible {
    /**
     * The event is identified purely by class name, and dummy is never reported.
     */
    override fun getMixpanelEvent(): MixpanelEvent {
        return MixpanelEvent(
            name = this.javaClass.simpleName,
            properties = emptyMap()
        )
    }
}
