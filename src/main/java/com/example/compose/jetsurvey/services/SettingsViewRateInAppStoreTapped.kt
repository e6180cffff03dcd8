/*
 * An analytics event that carries one flag in its Mixpanel properties.
 */
package com.example.compose.jetsurvey.services

data class SettingsViewRateInAppStoreTapped(
    val tappedGoodLuckManyTimes: Boolean
) : AnalyticsEvent, MixpanelEventConvertible {

    /**
     * The event name comes from the class's simple name, so renaming the class renames the event
     * that is sent.
     */
    override fun getMixpanelEvent(): MixpanelEvent = MixpanelEvent(
        name = this::class.java.simpleName,
        properties = mapOf(
            "tappedGoodLuckManyTimes" to tappedGoodLuckManyTimes
        )
    )
}
