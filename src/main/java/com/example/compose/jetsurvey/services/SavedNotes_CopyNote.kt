package com.example.compose.jetsurvey.services

/// Notifies AnalyticsService that user did tap "Copy note" on Saved Notes Feed
data class SavedNotes_CopyNote(
    val dummy: Boolean = true
) : AnalyticsEvent, MixpanelEventConvertible {
    /**
     * No properties are sent, and dummy is only there to satisfy the data class rule.
     */
    override fun getMixpanelEvent(): MixpanelEvent {
        return MixpanelEvent(
            name = this.javaClass.simpleName,
            properties = emptyMap()
        )
    }
}
