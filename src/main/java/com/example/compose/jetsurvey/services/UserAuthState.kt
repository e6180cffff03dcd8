/*
 * Bundles a user's authentication state and setup flags; the error type and message default to
 * null when not supplied.
 */
package com.example.compose.jetsurvey.services

data class UserAuthState(
    val authState: NotionAuthState,
    val hasToken: Boolean,
    val hasDownloadedDatabasesAtLeastOnce: Boolean,
    val didFinishOnboarding: Boolean,
    val errorType: NotionAuthErrorType? = null,
    val errorMessage: String? = null
)
