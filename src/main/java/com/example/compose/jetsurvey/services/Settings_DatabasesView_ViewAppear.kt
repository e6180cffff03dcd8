/*
 * An analytics event that is sent with no properties and named by the class's simple name.
 */
package com.example.compose.jetsurvey.services

data class Settings_DatabasesView_ViewAppear(
    val dummy: Boolean = true
) : AnalyticsEvent, MixpanelEventConvertible {

    override fun getMixpanelEvent(): MixpanelEvent = MixpanelEvent(
        name = this::class.java.simpleName,
        properties = emptyMap()
    )
}
