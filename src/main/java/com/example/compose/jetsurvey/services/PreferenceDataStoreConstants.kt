/*
 * Holds the typed DataStore keys passed to PreferencesService, where each key's name string
 * identifies the stored value and its type parameter fixes the value's type. PreferencesService
 * checks secureKeys by key name to send the token key to encrypted SharedPreferences instead of
 * DataStore.
 */
package com.example.compose.jetsurvey.services

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey

/**
 * Preference keys for DataStore storage
 */
object PreferenceDataStoreConstants {
    // Last active database ID
    val LAST_ACTIVE_DATABASE_ID: Preferences.Key<String> = stringPreferencesKey("LAST_ACTIVE_DATABASE_ID")
    
    // Authentication related keys
    val token_preferences_key: Preferences.Key<String> = stringPreferencesKey("token_preferences_key")
    /**
     * Values are found by the key string, not the Kotlin property name, so changing a string
     * leaves data saved under the old name unreachable.
     */
    val did_download_databases_for_current_token: Preferences.Key<Boolean> = 
        booleanPreferencesKey("did_download_databases_for_current_token")
    /**
     * Unlike the token key, the bot, workspace and OAuth state keys are absent from secureKeys, so
     * PreferencesService keeps them in DataStore.
     */
    val bot_preferences_key: Preferences.Key<String> = stringPreferencesKey("bot_preferences_key")
    val workspace_id_preferences_key: Preferences.Key<String> = stringPreferencesKey("workspace_id_preferences_key")
    val workspace_name_preferences_key: Preferences.Key<String> = stringPreferencesKey("workspace_name_preferences_key")
    val oauth_state_key: Preferences.Key<String> = stringPreferencesKey("oauth_state_key")
    
    // App state keys
    val did_finish_onboarding_key: Preferences.Key<Boolean> = booleanPreferencesKey("did_finish_onboarding_key")
    val saved_notes: Preferences.Key<Int> = intPreferencesKey("saved_notes")
    /**
     * The property name ends in _key but the stored string does not; lookups go by the string.
     */
    val separate_title_and_body_key: Preferences.Key<Boolean> = booleanPreferencesKey("separate_title_and_body")
    val review_prompt_count: Preferences.Key<Int> = intPreferencesKey("review_prompt_count")
    /**
     * The timestamp is kept as a String, so callers must format and parse it themselves.
     */
    val last_review_prompt_timestamp: Preferences.Key<String> = stringPreferencesKey("last_review_prompt_timestamp")
    
    // Subscription related keys
    val is_pro_user_key: Preferences.Key<Boolean> = booleanPreferencesKey("is_pro_user")
    val has_access_to_pro_features_key: Preferences.Key<Boolean> = booleanPreferencesKey("has_access_to_pro_features")
    val subscription_status_key: Preferences.Key<String> = stringPreferencesKey("subscription_status")
    
    // Beta tester free month keys
    val beta_tester_free_month_claimed: Preferences.Key<Boolean> = booleanPreferencesKey("beta_tester_free_month_claimed")
    /**
     * The expiry is stored as a String, so its format is set by whichever caller writes it.
     */
    val beta_tester_free_month_expires_at: Preferences.Key<String> = stringPreferencesKey("beta_tester_free_month_expires_at")
    val beta_tester_free_month_shown: Preferences.Key<Boolean> = booleanPreferencesKey("beta_tester_free_month_shown")
    val beta_tester_free_month_expiration_tracked: Preferences.Key<Boolean> = booleanPreferencesKey("beta_tester_free_month_expiration_tracked")
    
    // Onboarding version tracking
    val onboarding_completed_version: Preferences.Key<String> = stringPreferencesKey("onboarding_completed_version")
    
    // Keys that should use secure storage
    val secureKeys = setOf(
        token_preferences_key.name
    )
}
