/*
 * Typed key-value storage keyed by DataStore Preferences keys. Reads take a default of the key's
 * type and come either as a Flow or as a single suspending read. Writes, removals and clearing
 * suspend.
 */
package com.example.compose.jetsurvey.services

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow

interface IPreferencesService {
    fun <T> getPreference(key: Preferences.Key<T>, defaultValue: T): Flow<T>
    suspend fun <T> getFirstPreference(key: Preferences.Key<T>, defaultValue: T): T
    suspend fun <T> putPreference(key: Preferences.Key<T>, value: T)
    suspend fun <T> removePreference(key: Preferences.Key<T>)
    suspend fun clearAllPreference()
}
