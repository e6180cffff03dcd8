/*
 * Reports the event to Mixpanel with the class name as the event name and id and context as
 * properties.
 */
package com.example.compose.jetsurvey.services

data class SubscriptionViewOfferClicked(
    val id: String,
    val context: PaywallContext? = null
) : AnalyticsEvent, MixpanelEventConvertible {

    override fun getMixpanelEvent(): MixpanelEvent {
        // Example: id "p1" with a null context yields {id: p1, context: -}.
        return MixpanelEvent(
            this::class.java.simpleName,
            properties = hashMapOf(
                "id" to id,
                "context" to (context?.name ?: "-")
            )
        )
    }

}
