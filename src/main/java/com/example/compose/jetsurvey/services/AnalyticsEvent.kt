package com.example.compose.jetsurvey.services

/**
 * Marker interface for analytics events
 */
interface AnalyticsEvent
