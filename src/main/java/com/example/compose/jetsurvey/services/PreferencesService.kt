/*
 * Stores preferences in two backends: keys whose names are in
 * PreferenceDataStoreConstants.secureKeys go to EncryptedSharedPreferences as strings, and all
 * others go to a Preferences DataStore. The constructor must obtain a master key alias and open
 * the encrypted file, or it throws SecurityException; only then is the DataStore built. Each read,
 * write and remove first routes by key name, and an exception from the encrypted store triggers
 * clearAllPreference, which wipes both backends, before a SecurityException is thrown.
 */
package com.example.compose.jetsurvey.services

import android.content.Context
import android.content.SharedPreferences
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.util.Log
import androidx.core.content.edit
import androidx.datastore.core.DataStore
import androidx.datastore.core.handlers.ReplaceFileCorruptionHandler
import androidx.datastore.preferences.SharedPreferencesMigration
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.emptyPreferences
import androidx.datastore.preferences.preferencesDataStoreFile
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKeys
import java.io.IOException
import java.security.KeyStore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map

private const val USER_PREFERENCES = "user_preferences"

class PreferencesService(context: Context) : IPreferencesService {

    private val masterKeyAlias: String
    private val secureSharedPreferences: SharedPreferences
    private val dataStore: DataStore<Preferences>

    companion object {
        private const val secureSharedPreferencesName = "secure_preferences"
        // Serves as both the DataStore file name and the SharedPreferences name migrated from, so
        // values in an old SharedPreferences file of this name are copied into the DataStore on
        // first access.
        private const val DATA_STORE_FILE_NAME = "user_preferences"
    }

    init {
        // Three attempts in order: the default spec, the default spec after deleting the stored
        // key, then a custom spec under another alias; only the third failure escapes, and it
        // carries only the last message.
        masterKeyAlias = try {
            MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC)
        } catch (e: Exception) {
            try {
                // If the first attempt fails, try to recreate the master key
                val keyStore = KeyStore.getInstance("AndroidKeyStore").apply {
                    load(null)
                }
                
                // Delete existing key if it exists
                if (keyStore.containsAlias("_androidx_security_master_key_")) {
                    // Deleting the entry makes getOrCreate generate a fresh key, so data encrypted
                    // under the old key can no longer be decrypted.
                    keyStore.deleteEntry("_androidx_security_master_key_")
                }
                
                // Try to create a new master key
                MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC)
            } catch (e2: Exception) {
                // If both attempts fail, try to create a new key with a different spec
                try {
                    // This alias differs from the default one, so the encrypted file is bound to
                    // whichever alias the init returns.
                    val keyGenParameterSpec = KeyGenParameterSpec.Builder(
                        "master_key",
                        KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT
                    )
                        .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                        .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                        .setKeySize(256)
                        .build()
                    
                    MasterKeys.getOrCreate(keyGenParameterSpec)
                } catch (e3: Exception) {
                    throw SecurityException("Failed to initialize secure storage after multiple attempts: ${e3.message}")
                }
            }
        }

        secureSharedPreferences = try {
            // Key names use deterministic AES256-SIV, so lookups by name still work; values use
            // AES256-GCM.
            EncryptedSharedPreferences.create(
                secureSharedPreferencesName,
                masterKeyAlias,
                context,
                EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
            )
        } catch (e: Exception) {
            // If SharedPreferences creation fails, clear existing preferences before failing
            try {
                val sharedPreferences = context.getSharedPreferences(secureSharedPreferencesName, Context.MODE_PRIVATE)
                // Clearing the same file as plain SharedPreferences drops unreadable entries;
                // apply() is asynchronous, so the write may still be pending when the exception
                // below is thrown.
                sharedPreferences.edit().clear().apply()
            } catch (e2: Exception) {
                // If clearing fails, log the error but continue
                Log.e("PreferencesService", "Failed to clear existing preferences: ${e2.message}")
            }
            throw SecurityException("Failed to initialize secure storage: ${e.message}")
        }

        // A corrupt file is replaced by empty preferences; only one DataStore may be active per
        // file in a process, so two instances of this class would conflict.
        dataStore = PreferenceDataStoreFactory.create(
            corruptionHandler = ReplaceFileCorruptionHandler(
                produceNewData = { emptyPreferences() }
            ),
            migrations = listOf(SharedPreferencesMigration(context, DATA_STORE_FILE_NAME)),
            scope = CoroutineScope(Dispatchers.IO + SupervisorJob()),
            produceFile = { context.preferencesDataStoreFile(DATA_STORE_FILE_NAME) }
        )
    }

    /**
     * Matching is by name only, so any key named like the token, whatever its type, is routed to
     * the encrypted store.
     */
    private fun isSecureKey(keyName: String): Boolean {
        return PreferenceDataStoreConstants.secureKeys.contains(keyName)
    }

    /**
     * Secure keys yield a cold flow that reads once and completes, so unlike DataStore flows it
     * does not emit later changes.
     */
    override fun <T> getPreference(key: Preferences.Key<T>, defaultValue: T): Flow<T> {
        return if (isSecureKey(key.name)) {
            flow {
                val value = try {
                    // The value is read as a String, and defaultValue reaches getString only when
                    // it is a String, so secure keys must have T of String.
                    @Suppress("UNCHECKED_CAST")
                    secureSharedPreferences.getString(key.name, defaultValue as? String) as T
                } catch (e: Exception) {
                    // If we can't read the secure setting, clear all preferences to recover
                    clearAllPreference()
                    throw SecurityException("Failed to read secure preference: ${e.message}")
                }
                emit(value)
            }
        } else {
            dataStore.data
                .catch { exception ->
                    if (exception is IOException) {
                        // An IOException becomes one empty snapshot, so the map below yields
                        // defaultValue; other exceptions reach the collector.
                        emit(emptyPreferences())
                    } else {
                        throw exception
                    }
                }
                .map { preferences ->
                    preferences[key] ?: defaultValue
                }
        }
    }

    override suspend fun <T> getFirstPreference(key: Preferences.Key<T>, defaultValue: T): T {
        return if (isSecureKey(key.name)) {
            try {
                @Suppress("UNCHECKED_CAST")
                secureSharedPreferences.getString(key.name, defaultValue as? String) as T
            } catch (e: Exception) {
                // If we can't read the secure setting, clear all preferences to recover
                clearAllPreference()
                throw SecurityException("Failed to read secure preference: ${e.message}")
            }
        } else {
            // first() suspends until the file is read and migrated; unlike getPreference,
            // IOException is not caught here.
            val preferences = dataStore.data.first()
            return preferences[key] ?: defaultValue
        }
    }

    override suspend fun <T> putPreference(key: Preferences.Key<T>, value: T) {
        if (isSecureKey(key.name)) {
            try {
                secureSharedPreferences.edit {
                    // A non-String value throws ClassCastException here, which the catch turns
                    // into a full wipe; edit uses apply(), so disk errors are not reported.
                    putString(key.name, value as String)
                }
            } catch (e: Exception) {
                // If we can't write the secure setting, clear all preferences to recover
                clearAllPreference()
                throw SecurityException("Failed to write secure preference: ${e.message}")
            }
        } else {
            dataStore.edit { preferences -> preferences[key] = value }
        }
    }

    override suspend fun <T> removePreference(key: Preferences.Key<T>) {
        if (isSecureKey(key.name)) {
            try {
                secureSharedPreferences.edit {
                    remove(key.name)
                }
            } catch (e: Exception) {
                // If we can't remove the secure setting, clear all preferences to recover
                clearAllPreference()
                throw SecurityException("Failed to remove secure preference: ${e.message}")
            }
        } else {
            dataStore.edit { preferences -> preferences.remove(key) }
        }
    }

    /**
     * The encrypted store is cleared first, with failures only logged; the DataStore clear then
     * always runs, and its failures propagate.
     */
    override suspend fun clearAllPreference() {
        try {
            secureSharedPreferences.edit {
                clear()
            }
        } catch (e: Exception) {
            Log.e("PreferencesService", "Failed to clear secure preferences: ${e.message}")
        }
        dataStore.edit { preferences -> preferences.clear() }
    }
}
