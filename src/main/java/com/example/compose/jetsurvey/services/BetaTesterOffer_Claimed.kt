/*
 * Analytics event that sends the given expiresAt string unchanged as its only Mixpanel property.
 */
package com.example.compose.jetsurvey.services

data class BetaTesterOffer_Claimed(val expiresAt: String) : AnalyticsEvent, MixpanelEventConvertible {
    override fun getMixpanelEvent(): MixpanelEvent {
        val className = this::class.java.simpleName
        // The map is typed with Any values to match the property map's value type.
        val properties = hashMapOf<String, Any>(
            "expiresAt" to expiresAt
        )
        return MixpanelEvent(className, properties)
    }
}
