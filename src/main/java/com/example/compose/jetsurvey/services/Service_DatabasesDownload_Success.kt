/*
 * Event with no payload for a successful databases download. It becomes a Mixpanel event with the
 * class name and no properties.
 */
package com.example.compose.jetsurvey.services

/// Notifies AnalyticsService that databases were downloaded successfully
data class Service_DatabasesDownload_Success(
    val dummy: Boolean = true
) : AnalyticsEvent, MixpanelEventConvertible {
    override fun getMixpanelEvent(): MixpanelEvent {
        return MixpanelEvent(
            name = this.javaClass.simpleName,
            properties = emptyMap()
        )
    }
}
