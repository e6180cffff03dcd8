/*
 * Contract shared by each analytics backend and by the fan-out service: profile values, numeric
 * increments, super properties and events.
 */
package com.example.compose.jetsurvey.services

interface IAnalyticsService {
    fun profilePreference(property: String, value: Any)
    fun increment(property: String, by: Double)
    fun registerSuperProperty(property: String, value: Any)
    fun track(event: AnalyticsEvent)
}
