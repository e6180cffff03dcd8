/*
 * Sends app analytics to the Mixpanel SDK: event tracking, people-profile updates and super
 * properties. An init block first registers the defaults: subscription state, package name, theme
 * mode and device language. track forwards only events that implement MixpanelEventConvertible.
 * Event properties, profile values and super-property values are passed through safeJsonValue
 * first; increment values are sent unchanged. Every SDK call is wrapped in try/catch, so failures
 * are logged and never reach the caller.
 */
package com.example.compose.jetsurvey.services

import android.content.Context
import android.content.res.Configuration
import android.util.Log
import com.mixpanel.android.mpmetrics.MixpanelAPI
import org.json.JSONObject
import java.util.Locale

/**
 * Mixpanel-based implementation of IAnalyticsService.
 * Handles all analytics tracking through Mixpanel SDK.
 */
class MixpanelAnalyticsService(
    private val context: Context,
    private val subscriptionService: ISubscriptionService? = null
) : IAnalyticsService {

    /**
     * Obtained once at construction and shared by the init block and every method below.
     */
    private val mixpanel: MixpanelAPI = MixpanelAPI.getInstance(
        context,
        "YOUR_MIXPANEL_TOKEN",
        true
    )
    private val packageName: String = context.applicationContext.packageName

    /**
     * Gets the current theme mode (dark/light/system)
     */
    private fun getCurrentThemeMode(): String {
        val uiMode = context.resources.configuration.uiMode
        // Only the night bits of uiMode are compared, so other mode flags are ignored; any value
        // besides yes or no, such as undefined, yields "system".
        return when (uiMode and Configuration.UI_MODE_NIGHT_MASK) {
            Configuration.UI_MODE_NIGHT_YES -> "dark"
            Configuration.UI_MODE_NIGHT_NO -> "light"
            else -> "system"
        }
    }

    /**
     * Makes the value safe for JSON serialization: trims and limits strings,
     * drops out-of-range numbers and oversized collections or maps.
     * Recursively processes nested collections and maps.
     */
    private fun safeJsonValue(value: Any?): Any? {
        // Dropped values come back as null, and callers filter them out; for example "  hi "
        // becomes "hi", "   " becomes null, and [" a", "", 3] becomes ["a", 3].
        return when (value) {
            null -> null
            is String -> {
                val trimmed = value.trim()
                if (trimmed.isEmpty() || trimmed.length > 1000) null else trimmed
            }
            is Number -> when (value) {
                is Double -> if (value > Double.MAX_VALUE || value < -Double.MAX_VALUE) null else value
                is Float -> if (value > Float.MAX_VALUE || value < -Float.MAX_VALUE) null else value
                is Long -> if (value >= Long.MAX_VALUE || value <= Long.MIN_VALUE) null else value
                is Int -> if (value < Int.MAX_VALUE && value > Int.MIN_VALUE) value else null
                else -> value
            }
            is Boolean -> value
            is Collection<*> -> {
                // A list of 150 items is dropped whole rather than truncated, while a list of 100
                // or fewer is kept and its null elements are removed.
                if (value.size > 100) null // Limit array size
                else value.mapNotNull { safeJsonValue(it) }
            }
            is Map<*, *> -> {
                if (value.size > 100) null // Limit map size
                else value.mapValues { safeJsonValue(it.value) }
                    .filterValues { it != null }
            }
            else -> value.toString().let { str ->
                if (str.length > 1000) null else str
            }
        }
    }

    /**
     * Runs after mixpanel and packageName are assigned, because property initializers and init
     * blocks execute in declaration order.
     */
    init {
        try {
            // Build super properties object safely
            val superPropertiesJson = JSONObject().apply {
                // Without a subscription service, the property starts as false until
                // updateSubscriptionStatus is called.
                put("ProSubscriptionActive", subscriptionService?.isPaidProUser() ?: false)
                put("bundle_id", safeJsonValue(packageName) ?: "unknown")
                put("bundle_name", "app")
                put("user_interface_style", safeJsonValue(getCurrentThemeMode()) ?: "unknown")
                put("user_language", safeJsonValue(Locale.getDefault().language) ?: "unknown")
            }

            // Mixpanel attaches registered super properties to each event tracked afterwards.
            mixpanel.registerSuperProperties(superPropertiesJson)

            // Log the Mixpanel IDs
            Log.d("Mixpanel", "User distinct ID: ${mixpanel.distinctId} | AnonymousId ${mixpanel.anonymousId}")
        } catch (e: Exception) {
            // A failure here is only logged, so construction still succeeds and later tracking
            // goes ahead without these super properties.
            Log.e("MixpanelAnalyticsService", "Failed to initialize super properties", e)
        }
    }

    /**
     * Updates the ProSubscriptionActive super property
     */
    fun updateSubscriptionStatus(isPro: Boolean) {
        try {
            val properties = JSONObject().apply {
                put("ProSubscriptionActive", isPro)
            }
            // Reusing the key replaces the value registered in init.
            mixpanel.registerSuperProperties(properties)
        } catch (e: Exception) {
            Log.e("MixpanelAnalyticsService", "Failed to update subscription status", e)
        }
    }

    override fun track(event: AnalyticsEvent) {
        // Events that don't implement the interface are ignored silently.
        if (event is MixpanelEventConvertible) {
            try {
                val mixpanelEvent = event.getMixpanelEvent()

                // Convert properties to JSON-safe primitives
                val propertiesJson = mixpanelEvent.properties
                    .mapValues { safeJsonValue(it.value) }
                    .filterValues { it != null }
                    .let { JSONObject(it) }

                // Ensure event name is safe
                val eventName = mixpanelEvent.name.takeIf {
                    // A blank name or one longer than 100 characters is replaced with
                    // "UnknownEvent".
                    it.isNotBlank() && it.length <= 100
                } ?: "UnknownEvent"

                mixpanel.track(eventName, propertiesJson)
            } catch (e: Exception) {
                Log.e("MixpanelAnalyticsService", "Failed to track event: ${event.javaClass.simpleName}", e)
            }
        }
    }

    override fun profilePreference(property: String, value: Any) {
        try {
            // If safeJsonValue rejects the value, the property is set to null.
            mixpanel.people.set(property, safeJsonValue(value))
        } catch (e: Exception) {
            Log.e("MixpanelAnalyticsService", "Failed to set profile preference: $property", e)
        }
    }

    override fun increment(property: String, by: Double) {
        try {
            // Unlike the other methods, this passes the amount to Mixpanel without sanitizing it.
            mixpanel.people.increment(property, by)
        } catch (e: Exception) {
            Log.e("MixpanelAnalyticsService", "Failed to increment property: $property", e)
        }
    }

    override fun registerSuperProperty(property: String, value: Any) {
        try {
            val superProperty = JSONObject().apply {
                // If safeJsonValue rejects the value, the key is put with null.
                put(property, safeJsonValue(value))
            }
            mixpanel.registerSuperProperties(superProperty)
        } catch (e: Exception) {
            Log.e("MixpanelAnalyticsService", "Failed to register super property: $property", e)
        }
    }
}
