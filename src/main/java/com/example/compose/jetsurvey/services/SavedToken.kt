/*
 * Reads the saved token from the preferences service, passing an empty string as the default.
 */
package com.example.compose.jetsurvey.services

suspend fun NotionService.savedToken(): String = preferencesService.getFirstPreference(PreferenceDataStoreConstants.token_preferences_key, "")
