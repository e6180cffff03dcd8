/*
 * Analytics event with no properties, sent to Mixpanel under its class name.
 */
package com.example.compose.jetsurvey.services

/**
 * Kotlin data classes need at least one constructor parameter, hence dummy.
 */
data class Auth_ExchangingCode_Success(val dummy: Boolean = true) : AnalyticsEvent, MixpanelEventConvertible {
    override fun getMixpanelEvent(): MixpanelEvent {
        val className = this::class.java.simpleName
        return MixpanelEvent(className, emptyMap())
    }
}
