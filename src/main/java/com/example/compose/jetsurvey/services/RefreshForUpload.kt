package com.example.compose.jetsurvey.services

/**
 * Refresh databases if needed before an upload
 */
suspend fun NotionService.refreshForUpload() {
    // Whether a refresh happens is decided inside refreshDatabasesIfNeeded, not here.
    refreshDatabasesIfNeeded()
}
