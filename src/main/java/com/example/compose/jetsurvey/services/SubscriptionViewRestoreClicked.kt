/*
 * Yields a Mixpanel event with no properties, named by the class.
 */
package com.example.compose.jetsurvey.services

/**
 * Kotlin data classes need a constructor parameter, and dummy supplies it without being sent.
 */
data class SubscriptionViewRestoreClicked(
    val dummy: Boolean = true
) : AnalyticsEvent, MixpanelEventConvertible {

    override fun getMixpanelEvent(): MixpanelEvent {
        return MixpanelEvent(
            name = this::class.java.simpleName,
            properties = emptyMap()
        )
    }

}
