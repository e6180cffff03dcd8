/*
 * Reads the bundled libraries.json asset on the IO dispatcher, turns each JSON object into a
 * Library, and returns the list ordered by lowercase name.
 */
package com.example.compose.jetsurvey.settings

import android.content.Context
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object LibraryLoader {
    suspend fun loadLibraries(context: Context, unknownLicense: String): List<Library> = withContext(Dispatchers.IO) {
        try {
            val inputStream = context.assets.open("libraries.json")
            val json = inputStream.bufferedReader().use { it.readText() }
            // The anonymous TypeToken subclass keeps the generic type at runtime, so Gson builds a
            // list of string maps.
            val type = object : TypeToken<List<Map<String, String>>>() {}.type
            // Empty asset text makes fromJson return null, and the non-null declaration then
            // throws into the catch.
            val list: List<Map<String, String>> = Gson().fromJson(json, type)
            list.map { lib ->
                Library(
                    group = lib["group"] ?: "",
                    name = lib["name"] ?: "",
                    version = lib["version"] ?: "",
                    license = lib["license"] ?: unknownLicense
                )
            }.sortedBy { it.name.lowercase() }
        } catch (_: Exception) {
            // Callers cannot tell a failed read from an asset that lists no libraries.
            emptyList()
        }
    }
}
