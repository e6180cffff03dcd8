package com.example.compose.jetsurvey.services

/**
 * Private to this file, so only PreferencesService.kt code can use it.
 */
private const val USER_PREFERENCES = "user_preferences"
