/*
 * Analytics event for a queued note that copies its counts, flags and strings into a Mixpanel
 * event named after the runtime class simple name.
 */
package com.example.compose.jetsurvey.services

data class NoteView_NoteQueued(
    val databasesCount: Int,
    val databaseTagsCount: Int,
    val dateUsed: Boolean,
    val details: String,
    val result: String,
    val urlUsed: Boolean,
    val usedTagsCount: Int,
    val viewMode: String,
    val visibleTagsCount: Int,
    val dummy: Boolean = true
) : AnalyticsEvent, MixpanelEventConvertible {
    override fun getMixpanelEvent(): MixpanelEvent {
        return MixpanelEvent(
            this::class.java.simpleName,
            hashMapOf(
                "databasesCount" to databasesCount,
                "databaseTagsCount" to databaseTagsCount,
                "dateUsed" to dateUsed,
                "details" to details,
                "result" to result,
                "urlUsed" to urlUsed,
                "usedTagsCount" to usedTagsCount,
                "viewMode" to viewMode,
                "visibleTagsCount" to visibleTagsCount
            )
        )
    }
}
