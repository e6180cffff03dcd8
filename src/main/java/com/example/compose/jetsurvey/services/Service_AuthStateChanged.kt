/*
 * Snapshot of auth and sync status, reported when the auth state changes. It becomes a Mixpanel
 * event named after the class, with one property per field.
 */
package com.example.compose.jetsurvey.services

/// Notifies AnalyticsService that the auth state did change
data class Service_AuthStateChanged(
    val authState: NotionAuthState,
    val hasToken: Boolean,
    val hasDownloadedDatabasesAtLeastOnce: Boolean,
    val didFinishOnboarding: Boolean,
    val databasesCount: Int,
    val hasPages: Boolean
) : AnalyticsEvent, MixpanelEventConvertible {
    override fun getMixpanelEvent(): MixpanelEvent {
        // authState is stored by its name rather than as the object itself, so the map holds only
        // text, flags and a count.
        return MixpanelEvent(
            name = this.javaClass.simpleName,
            properties = hashMapOf(
                "authState" to authState.name,
                "hasToken" to hasToken,
                "hasDownloadedDatabasesAtLeastOnce" to hasDownloadedDatabasesAtLeastOnce,
                "didFinishOnboarding" to didFinishOnboarding,
                "databasesCount" to databasesCount,
                "hasPages" to hasPages
            )
        )
    }
}
