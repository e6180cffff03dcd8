/*
 * Analytics event with no properties, sent to Mixpanel under its class name.
 */
package com.example.compose.jetsurvey.services

/**
 * The dummy parameter exists because data classes need at least one.
 */
data class BetaTesterFreeMonth_Expired(val dummy: Boolean = true) : AnalyticsEvent, MixpanelEventConvertible {
    override fun getMixpanelEvent(): MixpanelEvent {
        val className = this::class.java.simpleName
        return MixpanelEvent(className, emptyMap())
    }
}
