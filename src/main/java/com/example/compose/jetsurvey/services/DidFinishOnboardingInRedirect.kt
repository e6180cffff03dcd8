package com.example.compose.jetsurvey.services

/**
 * Check if onboarding was already completed
 */
suspend fun NotionService.didFinishOnboardingInRedirect(): Boolean = preferencesService.getFirstPreference(PreferenceDataStoreConstants.did_finish_onboarding_key, false)
