/*
 * Maps to a Mixpanel event called by its class name, carrying no properties, and dummy stays out
 * of it.
 */
package com.example.compose.jetsurvey.services

data class SubscriptionView_Purchase_Started(
    val dummy: Boolean = true
) : AnalyticsEvent, MixpanelEventConvertible {

    override fun getMixpanelEvent(): MixpanelEvent {
        return MixpanelEvent(
            name = this::class.java.simpleName,
            properties = emptyMap()
        )
    }

}
