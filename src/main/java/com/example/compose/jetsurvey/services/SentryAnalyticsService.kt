/*
 * Sends analytics calls to Sentry. Profile and super properties become tags. Error events become
 * an error breadcrumb plus a captured exception. Other Mixpanel-convertible events become info
 * breadcrumbs. Each call catches and logs its own exceptions instead of throwing them to the
 * caller.
 */
package com.example.compose.jetsurvey.services

import android.util.Log
import io.sentry.Breadcrumb
import io.sentry.Sentry
import io.sentry.SentryLevel

class SentryAnalyticsService : IAnalyticsService {
    override fun profilePreference(property: String, value: Any) {
        try {
            // Both property methods write the same kind of tag, so a later call with the same
            // property name replaces the earlier value.
            Sentry.setTag(property, value.toString())
        } catch (e: Exception) {
            Log.e("SentryAnalyticsService", "Failed to set tag: $property", e)
        }
    }
    
    override fun registerSuperProperty(property: String, value: Any) {
        try {
            Sentry.setTag(property, value.toString())
        } catch (e: Exception) {
            Log.e("SentryAnalyticsService", "Failed to set super property: $property", e)
        }
    }

    /**
     * Counter increments are ignored for Sentry.
     */
    override fun increment(property: String, by: Double) {}

    override fun track(event: AnalyticsEvent) {
        try {
            // This check comes first, so an event that is both an error and convertible is
            // reported only as an exception, and events of neither kind are dropped.
            if (event is AnalyticsError) {
                val breadcrumb = Breadcrumb().apply {
                    this.level = SentryLevel.ERROR
                    this.category = event.error.javaClass.simpleName
                    this.message = event.error.message
                }
                Sentry.addBreadcrumb(breadcrumb)
                Sentry.captureException(event.error)
            }
            else if (event is MixpanelEventConvertible) {
                val breadcrumb = Breadcrumb().apply {
                    this.level = SentryLevel.INFO
                    this.category = event.getMixpanelEvent().name
                    this.message = event.propertiesAsString
                }
                Sentry.addBreadcrumb(breadcrumb)
            }
        } catch (e: Exception) {
            Log.e("SentryAnalyticsService", "Failed to track event: ${event.javaClass.simpleName}", e)
        }
    }
}
