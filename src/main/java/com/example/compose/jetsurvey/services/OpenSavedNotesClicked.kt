package com.example.compose.jetsurvey.services

/**
 * Analytics event for when Open Saved Notes button is clicked
 */
data class OpenSavedNotesClicked(
    val dummy: Boolean = true
) : AnalyticsEvent, MixpanelEventConvertible {
    /**
     * Sends no properties; the event is identified only by this class name.
     */
    override fun getMixpanelEvent(): MixpanelEvent = MixpanelEvent(
            name = this::class.java.simpleName,
            properties = mapOf()
        )
}
