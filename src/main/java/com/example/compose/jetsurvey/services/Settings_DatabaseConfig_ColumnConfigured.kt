/*
 * An analytics event for a column setup, sent to Mixpanel with a field type and a null flag.
 */
package com.example.compose.jetsurvey.services

data class Settings_DatabaseConfig_ColumnConfigured(
    val setToNull: Boolean
) : AnalyticsEvent, MixpanelEventConvertible {

    override fun getMixpanelEvent(): MixpanelEvent = MixpanelEvent(
        name = this::class.java.simpleName,
        properties = hashMapOf<String, Any>(
            "fieldType" to "Tags",
            "setToNull" to setToNull
        )
    )
}
