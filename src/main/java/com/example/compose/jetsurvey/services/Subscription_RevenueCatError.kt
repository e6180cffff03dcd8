/*
 * Exposes an error string both as a Mixpanel event with a fixed errorCode and as an Exception.
 */
package com.example.compose.jetsurvey.services

data class Subscription_RevenueCatError(
    val errorUserInfo: String
) : AnalyticsEvent, MixpanelEventConvertible, AnalyticsError {

    /**
     * Each read builds a new Exception, so errorUserInfo "x" gives the message
     * "Subscription_RevenueCatError: x".
     */
    override val error: Exception
        get() = Exception("Subscription_RevenueCatError: $errorUserInfo")

    override fun getMixpanelEvent(): MixpanelEvent {
        return MixpanelEvent(
            name = this::class.java.simpleName,
            properties = hashMapOf(
                "errorCode" to "subscriptionRevenueCat",
                "errorUserInfo" to errorUserInfo
            )
        )
    }

}
