/*
 * Carries the queued-note total, screen and reason for a shown review prompt, and turns them into
 * a Mixpanel event with one property per field.
 */
package com.example.compose.jetsurvey.services

/// Notifies AnalyticsService that the Review Prompt was shown
data class ReviewPrompt_Shown(
    val queuedNotesInTotal: Int,
    val screen: String,
    val reason: String,
) : AnalyticsEvent, MixpanelEventConvertible {
    override fun getMixpanelEvent(): MixpanelEvent {
        // The event name is the runtime class name, so renaming the class changes the name that
        // gets tracked.
        return MixpanelEvent(
            name = this.javaClass.simpleName,
            properties = hashMapOf(
                "queuedNotesInTotal" to queuedNotesInTotal,
                "screen" to screen,
                "reason" to reason
            )
        )
    }
}
