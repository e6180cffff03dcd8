/*
 * Produces a Mixpanel event with the class's simple name and an empty property map, and dummy is
 * not included.
 */
package com.example.compose.jetsurvey.services

data class SubscriptionView_Purchase_Completed(
    val dummy: Boolean = true
) : AnalyticsEvent, MixpanelEventConvertible {

    override fun getMixpanelEvent(): MixpanelEvent {
        return MixpanelEvent(
            name = this::class.java.simpleName,
            properties = emptyMap()
        )
    }

}
