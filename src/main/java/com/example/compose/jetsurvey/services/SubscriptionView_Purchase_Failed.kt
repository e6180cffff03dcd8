/*
 * Carries an error string into a Mixpanel event named after the class, as its single "error"
 * property.
 */
package com.example.compose.jetsurvey.services

data class SubscriptionView_Purchase_Failed(
    val error: String
) : AnalyticsEvent, MixpanelEventConvertible {

    override fun getMixpanelEvent(): MixpanelEvent {
        return MixpanelEvent(
            name = this::class.java.simpleName,
            properties = hashMapOf("error" to error)
        )
    }

}
