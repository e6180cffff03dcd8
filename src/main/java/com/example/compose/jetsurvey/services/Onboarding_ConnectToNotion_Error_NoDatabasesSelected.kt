/*
 * Converts to a Mixpanel event named by this class's simple name, carrying one property,
 * pagesSelected, holding the constructor's boolean.
 */
package com.example.compose.jetsurvey.services

data class Onboarding_ConnectToNotion_Error_NoDatabasesSelected(
    val pagesSelected: Boolean
) : AnalyticsEvent, MixpanelEventConvertible {
    override fun getMixpanelEvent(): MixpanelEvent = MixpanelEvent(
            name = this::class.java.simpleName,
            properties = hashMapOf(
                "pagesSelected" to pagesSelected
            )
        )
}
