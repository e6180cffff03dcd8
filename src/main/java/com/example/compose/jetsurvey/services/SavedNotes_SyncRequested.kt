package com.example.compose.jetsurvey.services

/// Notifies AnalyticsService that user did request sync from Saved notes feed
data class SavedNotes_SyncRequested(
    val dummy: Boolean = true
) : AnalyticsEvent, MixpanelEventConvertible {
    /**
     * dummy exists only so this can be a data class. Nothing else is sent.
     */
    override fun getMixpanelEvent(): MixpanelEvent {
        return MixpanelEvent(
            name = this.javaClass.simpleName,
            properties = emptyMap()
        )
    }
}
