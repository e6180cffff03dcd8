/*
 * Lets ViewModel factories reach the app's InstantNotionApplication from CreationExtras.
 */
package com.example.compose.jetsurvey

import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras

/**
 * A missing entry or another Application subclass makes the cast throw.
 */
fun CreationExtras.instantNotionApplication(): InstantNotionApplication =
    (this[ViewModelProvider.AndroidViewModelFactory.APPLICATION_KEY] as InstantNotionApplication)
