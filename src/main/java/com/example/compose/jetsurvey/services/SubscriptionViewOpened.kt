package com.example.compose.jetsurvey.services

data class SubscriptionViewOpened(
    val source: String,
    val context: PaywallContext? = null
) : AnalyticsEvent, MixpanelEventConvertible {

    override fun getMixpanelEvent(): MixpanelEvent {
        // The class name is the event name, and a null context is sent as "-", never omitted.
        return MixpanelEvent(
            this::class.java.simpleName,
            properties = hashMapOf(
                "source" to source,
                "item" to (context?.name ?: "-")
            )
        )
    }

}
