/*
 * Analytics event with no payload; Mixpanel receives the class's simple name, so renaming the
 * class renames the event.
 */
package com.example.compose.jetsurvey.services

data class AddTagClicked(val dummy: Boolean = true) : AnalyticsEvent, MixpanelEventConvertible {
    override fun getMixpanelEvent(): MixpanelEvent = MixpanelEvent(this::class.java.simpleName, emptyMap())
}
