/*
 * Analytics event whose Mixpanel form is its simple class name, NewTagCreated, with an empty
 * property map.
 */
package com.example.compose.jetsurvey.services

data class NewTagCreated(val dummy: Boolean = true) : AnalyticsEvent, MixpanelEventConvertible {
    override fun getMixpanelEvent(): MixpanelEvent {
        return MixpanelEvent(
            name = this::class.java.simpleName,
            properties = mapOf()
        )
    }
}
