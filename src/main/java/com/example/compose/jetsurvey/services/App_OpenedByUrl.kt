/*
 * Analytics event for an opening by URL; the given string is sent unchanged as the Mixpanel "url"
 * property.
 */
package com.example.compose.jetsurvey.services

data class App_OpenedByUrl(val anonymizedUrl: String) : AnalyticsEvent, MixpanelEventConvertible {
    override fun getMixpanelEvent(): MixpanelEvent {
        val className = this::class.java.simpleName
        val properties = mapOf("url" to anonymizedUrl)
        return MixpanelEvent(className, properties)
    }
}
