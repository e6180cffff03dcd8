package com.example.compose.jetsurvey.services

/**
 * Check if databases were already downloaded for the current token
 */
suspend fun NotionService.didDownloadDatabasesForToken(): Boolean = preferencesService.getFirstPreference(
    PreferenceDataStoreConstants.did_download_databases_for_current_token,
    false
)
