/*
 * Analytics error event whose exception type and details become both Mixpanel properties and the
 * message of its Exception.
 */
package com.example.compose.jetsurvey.services

data class AppInitialization_Error(
    val exceptionType: String,
    val details: String
) : AnalyticsEvent, MixpanelEventConvertible, AnalyticsError {
    override fun getMixpanelEvent(): MixpanelEvent = MixpanelEvent(
            this::class.java.simpleName,
            hashMapOf("exceptionType" to exceptionType, "details" to details)
        )

    /**
     * Each read builds a new Exception, so its stack trace shows the reader, not where the failure
     * happened.
     */
    override val error: Exception
        get() = Exception("AppInitialization_Error issue: $exceptionType, details: $details")
}
