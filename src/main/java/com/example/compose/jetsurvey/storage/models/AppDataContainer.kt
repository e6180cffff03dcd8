/*
 * Builds every repository and service of the container on first access through Kotlin lazy
 * delegates, so nothing is constructed until some caller reads its property. The four repositories
 * wrap DAOs from the single AppDatabase instance. The services are wired from each other: the
 * Notion service takes most of the other members, and the analytics and subscription services are
 * joined after construction. If the analytics service cannot be built, a logging-only fallback
 * takes its place.
 */
package com.example.compose.jetsurvey.storage.models

import android.content.Context
import com.example.compose.jetsurvey.services.AnalyticsEvent
import com.example.compose.jetsurvey.services.ConfiguredAnalyticsService
import com.example.compose.jetsurvey.services.IAnalyticsService
import com.example.compose.jetsurvey.services.INotionService
import com.example.compose.jetsurvey.services.IPreferencesService
import com.example.compose.jetsurvey.services.ISubscriptionService
import com.example.compose.jetsurvey.services.PreferencesService
import com.example.compose.jetsurvey.services.SubscriptionService
import com.example.compose.jetsurvey.storage.models.databaseSettings.DatabaseSettingsRepository
import com.example.compose.jetsurvey.storage.models.databaseSettings.IDatabaseSettingsRepository
import com.example.compose.jetsurvey.storage.models.databases.DatabasesRepository
import com.example.compose.jetsurvey.storage.models.databases.IDatabasesRepository
import com.example.compose.jetsurvey.storage.models.notes.INotesRepository
import com.example.compose.jetsurvey.storage.models.notes.NotesRepository
import com.example.compose.jetsurvey.storage.models.userCreatedTags.IUserCreatedTagsRepository
import com.example.compose.jetsurvey.storage.models.userCreatedTags.UserCreatedTagsRepository

/**
 * App container for Dependency injection.
 */

class AppDataContainer(private val context: Context) : AppContainer {
    /**
     * Each repository asks AppDatabase.getDatabase for its DAO, so all four share one cached
     * database, and the default synchronized mode of lazy builds each repository once even under
     * concurrent first reads.
     */
    override val notesRepository: INotesRepository by lazy {
        NotesRepository(AppDatabase.getDatabase(context).noteDao())
    }

    override val databasesRepository: IDatabasesRepository by lazy {
        DatabasesRepository(AppDatabase.getDatabase(context).databaseDao())
    }

    override val databaseSettingsRepository: IDatabaseSettingsRepository by lazy {
        DatabaseSettingsRepository(AppDatabase.getDatabase(context).databaseSettingsDao())
    }

    override val userCreatedTagsRepository: IUserCreatedTagsRepository by lazy {
        UserCreatedTagsRepository(AppDatabase.getDatabase(context).userCreatedTagsDao())
    }

    override val preferencesService: IPreferencesService by lazy {
        PreferencesService(context)
    }

    /**
     * Reading this property forces creation of every dependency passed in, including the analytics
     * service and therefore its link into the subscription service.
     */
    override val notionService: INotionService by lazy {
        com.example.compose.jetsurvey.services.NotionService(
            databasesRepository,
            preferencesService,
            notesRepository,
            analyticsService,
            databaseSettingsRepository,
            userCreatedTagsRepository,
            subscriptionService,
            context
        )
    }

    override val subscriptionService: ISubscriptionService by lazy {
        // Built without the analytics service so that neither lazy block waits on the other; the
        // analytics link is added later through setAnalyticsService.
        SubscriptionService(context, preferencesService)
    }

    override val analyticsService: IAnalyticsService by lazy {
        try {
            // Any exception from constructing the service or from the setAnalyticsService call
            // lands in the catch below, and if construction throws, the subscription service is
            // left without an analytics service.
            val service =
                ConfiguredAnalyticsService(context, false, subscriptionService)
            // Now wire up the dependency: tell the subscription service about the analytics service
            subscriptionService.setAnalyticsService(service)
            service
        } catch (e: Exception) {
            android.util.Log.e(
                "AppContainer",
                "Failed to initialize analytics service, using fallback",
                e
            )
            // Create a minimal fallback analytics service
            object : com.example.compose.jetsurvey.services.IAnalyticsService {
                // Every member of this fallback only writes a debug log, and track records just
                // the event's class name, so the event contents are dropped.
                override fun track(event: AnalyticsEvent) {
                    android.util.Log.d(
                        "FallbackAnalytics",
                        "Track: ${event::class.java.simpleName}"
                    )
                }

                override fun increment(property: String, by: Double) {
                    android.util.Log.d("FallbackAnalytics", "Increment: $property by $by")
                }

                override fun profilePreference(property: String, value: Any) {
                    android.util.Log.d("FallbackAnalytics", "Profile: $property = $value")
                }

                override fun registerSuperProperty(property: String, value: Any) {
                    android.util.Log.d("FallbackAnalytics", "SuperProperty: $property = $value")
                }
            }
        }
    }
}
