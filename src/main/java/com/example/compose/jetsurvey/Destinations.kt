/*
 * Collects navigation route strings as compile-time constants. The FEATURE values name whole
 * flows, and MainActivity passes one of them as the start feature.
 */
package com.example.compose.jetsurvey

object Destinations {
    const val ONBOARDING_FEATURE = "onboarding"
    const val ONBOARDING_SUCCESS_ROUTE = "onboarding-success-view-"
    const val ONBOARDING_WELCOME_ROUTE = "onboarding-welcome-view"
    const val ONBOARDING_DATABASE_QUESTION_ROUTE = "onboarding-database-question-view"

    const val SETTINGS_ROUTE = "settings-view"
    const val SETTINGS_DATABASES_ROUTE = "settings-databases-view"
    const val SETTINGS_LICENSES_ROUTE = "settings-licenses-view"
    const val SETTINGS_SINGLE_DATABASE_ROUTE = "settings-single-database-view"

    const val PAYWALL_ROUTE = "paywall"

    /**
     * Start feature once onboarding is finished.
     */
    const val NOTE_FEATURE = "note"
    const val NOTE_ROUTE = "note-taking-view"
    const val SAVED_NOTES_ROUTE = "saved-notes-view"
}
