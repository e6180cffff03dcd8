/*
 * Produces a Mixpanel event named after this class's simple name; dummy is not included in its
 * properties.
 */
package com.example.compose.jetsurvey.services

data class Onboarding_Welcome_ViewAppear(
    val dummy: Boolean = true
) : AnalyticsEvent, MixpanelEventConvertible {
    override fun getMixpanelEvent(): MixpanelEvent = MixpanelEvent(
            name = this::class.java.simpleName,
            properties = mapOf()
        )
}
