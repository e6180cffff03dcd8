/*
 * An analytics event that reports a toggle's new state as the single "enabled" property of its
 * Mixpanel event.
 */
package com.example.compose.jetsurvey.services

data class SettingsViewSeparateTitleBodyToggled(
    val enabled: Boolean
) : AnalyticsEvent, MixpanelEventConvertible {

    override fun getMixpanelEvent(): MixpanelEvent = MixpanelEvent(
        name = this::class.java.simpleName,
        properties = hashMapOf<String, Any>(
            "enabled" to enabled
        )
    )
}
