package com.example.compose.jetsurvey.services

/** Checkers to control the flow of the app */
suspend fun NotionService.didFinishOnboarding(): Boolean = preferencesService.getFirstPreference(PreferenceDataStoreConstants.did_finish_onboarding_key, false)
