/*
 * Converts to a Mixpanel event named by this class's simple name, with an empty property map.
 */
package com.example.compose.jetsurvey.services

data class Onboarding_ConnectToNotion_ButtonTappedEvent(
    val dummy: Boolean = true
) : AnalyticsEvent, MixpanelEventConvertible {
    override fun getMixpanelEvent(): MixpanelEvent = MixpanelEvent(
            name = this::class.java.simpleName,
            properties = mapOf()
        )
}
