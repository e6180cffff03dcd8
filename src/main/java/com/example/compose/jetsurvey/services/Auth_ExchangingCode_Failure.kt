/*
 * Analytics error event whose issue text becomes both the Mixpanel "issue" property and the
 * message of a new Exception.
 */
package com.example.compose.jetsurvey.services

data class Auth_ExchangingCode_Failure(val issue: String) : AnalyticsEvent, MixpanelEventConvertible, AnalyticsError {
    override fun getMixpanelEvent(): MixpanelEvent {
        val className = this::class.java.simpleName
        val properties = mapOf("issue" to issue)
        return MixpanelEvent(className, properties)
    }

    /**
     * A fresh Exception is created on every access rather than stored.
     */
    override val error: Exception
        get() = Exception("Auth_ExchangingCode_Failure issue: $issue")
}
