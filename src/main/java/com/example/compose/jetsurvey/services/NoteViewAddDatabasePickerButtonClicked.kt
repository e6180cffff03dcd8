/*
 * Analytics event sent to Mixpanel under its simple class name,
 * NoteViewAddDatabasePickerButtonClicked, with no properties.
 */
package com.example.compose.jetsurvey.services

data class NoteViewAddDatabasePickerButtonClicked(val dummy: Boolean = true): AnalyticsEvent,
    MixpanelEventConvertible {
    override fun getMixpanelEvent(): MixpanelEvent {
        return MixpanelEvent(
            name = this::class.java.simpleName,
            properties = mapOf()
        )
    }
}
