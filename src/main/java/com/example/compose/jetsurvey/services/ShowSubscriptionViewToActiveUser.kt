/*
 * An analytics event with no properties; its Mixpanel name comes from the class's simple name.
 */
package com.example.compose.jetsurvey.services

data class ShowSubscriptionViewToActiveUser(
    val dummy: Boolean = true
) : AnalyticsEvent, MixpanelEventConvertible {

    override fun getMixpanelEvent(): MixpanelEvent = MixpanelEvent(
        name = this::class.java.simpleName,
        properties = emptyMap()
    )
}
