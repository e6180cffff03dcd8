package com.example.compose.jetsurvey.settings

import android.app.Application
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.example.compose.jetsurvey.R
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class LicensesViewModel @Inject constructor(
    application: Application) : AndroidViewModel(application) {

    /**
     * Compose state that stays empty until loading finishes; only this class sets it.
     */
    var libraries by mutableStateOf<List<Library>>(emptyList())
        private set

    /**
     * Runs once per ViewModel instance, so recomposition and configuration changes do not reload.
     */
    init {
        loadLibraries()
    }

    private fun loadLibraries() {
        viewModelScope.launch(Dispatchers.IO) {
            try {
                val app = getApplication<Application>()
                val inputStream = app.assets.open("libraries.json")
                val json = inputStream.bufferedReader().use { it.readText() }
                val type = object : TypeToken<List<Map<String, String>>>() {}.type
                val list: List<Map<String, String>> = Gson().fromJson(json, type)
                // Missing licenses get the license_fallback string, and the list is sorted
                // case-insensitively by name.
                libraries = list.map { lib ->
                    Library(
                        group = lib["group"] ?: "",
                        name = lib["name"] ?: "",
                        version = lib["version"] ?: "",
                        license = lib["license"] ?: app.getString(R.string.license_fallback)
                    )
                }.sortedBy { it.name.lowercase() }
            } catch (_: Exception) {
                // Any read or parse failure leaves an empty list instead of crashing.
                libraries = emptyList()
            }
        }
    }
}
