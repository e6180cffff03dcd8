/*
 * Converts to a Mixpanel event named by this class's simple name, with one property, authState,
 * set to the enum constant's name string.
 */
package com.example.compose.jetsurvey.services

data class Onboarding_ConnectToNotion_Support_ButtonTappedEvent(
    val authState: NotionAuthState
) : AnalyticsEvent, MixpanelEventConvertible {
    override fun getMixpanelEvent(): MixpanelEvent = MixpanelEvent(
            name = this::class.java.simpleName,
            properties = hashMapOf(
                "authState" to authState.name
            )
        )
}
