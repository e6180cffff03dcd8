package com.example.compose.jetsurvey.services

/// Notifies AnalyticsService that user did tap "Copy Notion link" on Saved Notes Feed
data class SavedNotes_CopyNotionLink(
    val dummy: Boolean = true
) : AnalyticsEvent, MixpanelEventConvertible {
    /**
     * dummy only satisfies the data class parameter rule. The event carries no properties.
     */
    override fun getMixpanelEvent(): MixpanelEvent {
        return MixpanelEvent(
            name = this.javaClass.simpleName,
            properties = emptyMap()
        )
    }
}
