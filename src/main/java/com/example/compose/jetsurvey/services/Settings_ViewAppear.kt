/*
 * An analytics event with an empty property map, named after its class.
 */
package com.example.compose.jetsurvey.services

data class Settings_ViewAppear(
    val dummy: Boolean = true
) : AnalyticsEvent, MixpanelEventConvertible {

    override fun getMixpanelEvent(): MixpanelEvent = MixpanelEvent(
        name = this::class.java.simpleName,
        properties = emptyMap()
    )
}
