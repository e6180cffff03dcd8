package com.example.compose.jetsurvey.settings

import android.app.Application
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.example.compose.jetsurvey.R
import javax.inject.Inject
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
        viewModelScope.launch {
                val app = getApplication<Application>()
                // Missing licenses get the license_fallback string, and the list is sorted
                // case-insensitively by name; any read or parse failure leaves an empty list.
                libraries = LibraryLoader.loadLibraries(app, app.getString(R.string.license_fallback))
        }
    }
}
