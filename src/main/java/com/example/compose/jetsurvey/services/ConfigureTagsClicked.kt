/*
 * Analytics event with no payload that converts to a Mixpanel event named after its own class,
 * with no properties.
 */
package com.example.compose.jetsurvey.services

data class ConfigureTagsClicked(val dummy: Boolean = true) : AnalyticsEvent, MixpanelEventConvertible {
    override fun getMixpanelEvent(): MixpanelEvent = MixpanelEvent(
            name = this::class.java.simpleName,
            properties = emptyMap()
        )
}
