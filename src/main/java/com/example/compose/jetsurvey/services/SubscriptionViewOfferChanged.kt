/*
 * Converts the event into a Mixpanel event named by its simple class name, with two properties.
 */
package com.example.compose.jetsurvey.services

data class SubscriptionViewOfferChanged(
    val id: String,
    val context: PaywallContext? = null
) : AnalyticsEvent, MixpanelEventConvertible {

    override fun getMixpanelEvent(): MixpanelEvent {
        // Both keys are always present, and context falls back to "-" when null.
        return MixpanelEvent(
            this::class.java.simpleName,
            properties = hashMapOf(
                "id" to id,
                "context" to (context?.name ?: "-")
            )
        )
    }
}
