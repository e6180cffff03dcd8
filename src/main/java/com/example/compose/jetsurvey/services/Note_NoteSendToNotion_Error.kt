/*
 * Analytics event for a failed note send, turned into a Mixpanel event named by the runtime class
 * simple name.
 */
package com.example.compose.jetsurvey.services

data class Note_NoteSendToNotion_Error(
    val errorType: String,
    val errorString: String,
    val noteLength: Int,
    val tagsCount: Int
) : AnalyticsEvent, MixpanelEventConvertible {
    override fun getMixpanelEvent(): MixpanelEvent {
        return MixpanelEvent(
            this::class.java.simpleName,
            hashMapOf(
                "errorType" to errorType,
                "errorString" to errorString,
                "noteLength" to noteLength,
                "tagsCount" to tagsCount
            )
        )
    }
}
