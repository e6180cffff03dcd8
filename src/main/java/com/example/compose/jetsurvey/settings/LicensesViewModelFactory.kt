/*
 * Supplies LicensesViewModel to a ViewModelProvider with the held Application passed in, and
 * rejects requests for any other ViewModel class.
 */
package com.example.compose.jetsurvey.settings

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class LicensesViewModelFactory(
    private val application: Application
) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // This check also matches supertypes of LicensesViewModel, such as ViewModel itself.
        if (modelClass.isAssignableFrom(LicensesViewModel::class.java)) {
            return LicensesViewModel(application) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
