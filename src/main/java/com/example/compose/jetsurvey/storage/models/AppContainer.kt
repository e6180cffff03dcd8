/*
 * Declares the shared repositories and services the app obtains from one container, typed as
 * interfaces so callers need not name the concrete classes.
 */
package com.example.compose.jetsurvey.storage.models

import com.example.compose.jetsurvey.services.IAnalyticsService
import com.example.compose.jetsurvey.services.INotionService
import com.example.compose.jetsurvey.services.IPreferencesService
import com.example.compose.jetsurvey.services.ISubscriptionService
import com.example.compose.jetsurvey.storage.models.databaseSettings.IDatabaseSettingsRepository
import com.example.compose.jetsurvey.storage.models.databases.IDatabasesRepository
import com.example.compose.jetsurvey.storage.models.notes.INotesRepository
import com.example.compose.jetsurvey.storage.models.userCreatedTags.IUserCreatedTagsRepository

/**
 * Each of the eight properties exposes an interface type, and the implementing class decides how
 * and when the object behind it is built.
 */
interface AppContainer {
    val notesRepository: INotesRepository
    val databasesRepository: IDatabasesRepository
    val notionService: INotionService
    val preferencesService: IPreferencesService
    val databaseSettingsRepository: IDatabaseSettingsRepository
    val userCreatedTagsRepository: IUserCreatedTagsRepository
    val subscriptionService: ISubscriptionService
    val analyticsService: IAnalyticsService
}
