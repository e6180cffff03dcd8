/*
 * An analytics event with no properties; its Mixpanel name is this class's simple name.
 */
package com.example.compose.jetsurvey.services

data class Settings_DatabasesList_NotionOAuthFlowStarted(
    val dummy: Boolean = true
) : AnalyticsEvent, MixpanelEventConvertible {

    override fun getMixpanelEvent(): MixpanelEvent = MixpanelEvent(
        name = this::class.java.simpleName,
        properties = emptyMap()
    )
}
