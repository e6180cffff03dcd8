package com.example.compose.jetsurvey.services

/**
 * Analytics event for when the Success view appears
 */
data class Onboarding_Success_ViewAppear(
    val dummy: Boolean = true
) : AnalyticsEvent, MixpanelEventConvertible {
    /**
     * The class's simple name is the event name, so keep it stable.
     */
    override fun getMixpanelEvent(): MixpanelEvent = MixpanelEvent(
            name = this::class.java.simpleName,
            properties = mapOf()
        )
}
