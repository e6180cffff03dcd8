/*
 * Contract for analytics events that can also be reported as an Exception.
 */
package com.example.compose.jetsurvey.services

interface AnalyticsError {
    val error: Exception
}
