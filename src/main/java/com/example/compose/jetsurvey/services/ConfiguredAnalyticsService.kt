/*
 * Sends each analytics call to a list of backend services. Every call is logged first, then passed
 * to each backend in list order. Each backend call has its own try block, so an Exception thrown
 * by one backend is logged as a warning and the remaining backends still receive the call. When
 * fake is true the list is empty, so calls are only logged. The subscription service, if one is
 * given, goes only to the Mixpanel backend.
 */
package com.example.compose.jetsurvey.services

import android.content.Context
import com.example.compose.jetsurvey.helpers.getAndroidLogger
import java.util.logging.Level

class ConfiguredAnalyticsService(
    context: Context,
    fake: Boolean = false,
    subscriptionService: ISubscriptionService? = null,
) : IAnalyticsService {
    /**
     * List order is call order: Mixpanel always receives each call before Sentry. A fake service
     * has no backends.
     */
    private val services: List<IAnalyticsService> = if (fake) emptyList() else listOf(
        MixpanelAnalyticsService(context, subscriptionService),
        SentryAnalyticsService()
    )

    /**
     * Shared by all four methods, both for the call log and for per-backend failure warnings.
     */
    private val logger = getAndroidLogger("ConfiguredAnalyticsService")

    override fun profilePreference(property: String, value: Any) {
        // The value is put into the message through string templating, so its toString form is
        // logged.
        logger.info("Setting profile preference: $property to $value")
        services.forEach { service ->
            try {
                service.profilePreference(property, value)
            } catch (e: Exception) {
                // The warning names the failing backend by its class's simple name and attaches
                // the exception.
                logger.log(
                    Level.WARNING,
                    "Failed to set profile preference in service: ${service::class.java.simpleName}",
                    e
                )
            }
        }
    }

    override fun increment(property: String, by: Double) {
        logger.info("Incrementing property: $property by $by")
        services.forEach { service ->
            try {
                service.increment(property, by)
            } catch (e: Exception) {
                logger.log(
                    Level.WARNING,
                    "Failed to increment property in service: ${service::class.java.simpleName}",
                    e
                )
            }
        }
    }

    override fun registerSuperProperty(property: String, value: Any) {
        logger.info("Registering super property: $property with value: $value")
        services.forEach { service ->
            try {
                service.registerSuperProperty(property, value)
            } catch (e: Exception) {
                logger.log(
                    Level.WARNING,
                    "Failed to register super property in service: ${service::class.java.simpleName}",
                    e
                )
            }
        }
    }

    override fun track(event: AnalyticsEvent) {
        // Only the event's class name is logged, not its fields.
        logger.info("Tracking event: ${event::class.java.simpleName}")
        services.forEach { service ->
            try {
                service.track(event)
            } catch (e: Exception) {
                logger.log(
                    Level.WARNING,
                    "Failed to track event in service: ${service::class.java.simpleName}",
                    e
                )
            }
        }
    }

}
