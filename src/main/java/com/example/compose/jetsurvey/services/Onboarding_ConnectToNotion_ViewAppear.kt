/*
 * Produces a Mixpanel event named after this class's simple name with an empty property map; dummy
 * is not sent.
 */
package com.example.compose.jetsurvey.services

data class Onboarding_ConnectToNotion_ViewAppear(
    val dummy: Boolean = true
) : AnalyticsEvent, MixpanelEventConvertible {
    override fun getMixpanelEvent(): MixpanelEvent = MixpanelEvent(
            name = this::class.java.simpleName,
            properties = mapOf()
        )
}
