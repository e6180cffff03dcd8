package com.example.compose.jetsurvey.services

data class SubscriptionView_Purchase_Failed(
    val error: String
) : AnalyticsEvent, MixpanelEventConvertible {

    /**
     * The error text is sent unchanged under the "error" property.
     */
    override fun getMixpanelEvent(): MixpanelEvent {
        return MixpanelEvent(
            eventName = this::class.java.simpleName,
            eventProperties = hashMapOf("error" to error)
        )
    }

}
