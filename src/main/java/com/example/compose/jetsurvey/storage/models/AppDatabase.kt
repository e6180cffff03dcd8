/*
 * Defines the Room database behind the app's four entity tables and hands out one shared instance
 * of it. getDatabase creates the instance once under a lock, logging details about any existing
 * database file first. It registers a hand-written migration from schema 1 to 2 plus a destructive
 * fallback for any other version gap. The migration adds the user_created_tags table only when it
 * is missing and logs the table list before and after. A callback logs creation and lists the
 * tables each time the database is opened.
 */
package com.example.compose.jetsurvey.storage.models

import android.content.Context
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import com.example.compose.jetsurvey.storage.models.databaseSettings.DatabaseSettingsDb
import com.example.compose.jetsurvey.storage.models.databaseSettings.DatabaseSettingsDao
import com.example.compose.jetsurvey.storage.models.databases.DatabaseDb
import com.example.compose.jetsurvey.storage.models.databases.DatabaseDao
import com.example.compose.jetsurvey.storage.models.notes.NoteDb
import com.example.compose.jetsurvey.storage.models.notes.NoteDao
import com.example.compose.jetsurvey.storage.models.userCreatedTags.UserCreatedTagDb
import com.example.compose.jetsurvey.storage.models.userCreatedTags.UserCreatedTagsDao

/**
 * Schema version 2 matches the target of MIGRATION_1_2, so raising it without adding a matching
 * migration lets the destructive fallback in getDatabase wipe stored data. exportSchema = false
 * means no schema JSON is written at build time.
 */
@androidx.room.Database(
    entities = [NoteDb::class, DatabaseDb::class, DatabaseSettingsDb::class, UserCreatedTagDb::class],
    version = 2,
    exportSchema = false
)
/**
 * Converters lets Room store Date fields as Long timestamps and property lists as JSON strings.
 */
@TypeConverters(Converters::class)
abstract class AppDatabase : RoomDatabase() {
    /**
     * Room generates the DAO implementations, and callers reach them through getDatabase rather
     * than constructing the database themselves.
     */
    abstract fun noteDao(): NoteDao
    abstract fun databaseDao(): DatabaseDao
    abstract fun databaseSettingsDao(): DatabaseSettingsDao
    abstract fun userCreatedTagsDao(): UserCreatedTagsDao

    companion object {
        /**
         * Volatile makes a write by the thread that built the database visible to the unlocked
         * read at the start of getDatabase.
         */
        @Volatile
        private var INSTANCE: AppDatabase? = null
        private const val DATABASE_NAME = "notes_database"
        
        // Migration from version 1 to 2 - adds user_created_tags table
        private val MIGRATION_1_2 = object : Migration(1, 2) {
            // Room calls this when it finds an on-disk database at version 1 while opening the
            // version 2 schema.
            override fun migrate(database: SupportSQLiteDatabase) {
                try {
                    android.util.Log.i("AppDatabase", "Starting migration from version 1 to 2")
                    android.util.Log.i("AppDatabase", "Current database version: ${database.version}")
                    
                    // Check what tables exist before migration
                    val tableCursor = database.query("SELECT name FROM sqlite_master WHERE type='table'")
                    val existingTables = mutableListOf<String>()
                    while (tableCursor.moveToNext()) {
                        existingTables.add(tableCursor.getString(0))
                    }
                    tableCursor.close()
                    android.util.Log.i("AppDatabase", "Existing tables before migration: ${existingTables.joinToString(", ")}")
                    
                    // Only create table if it doesn't already exist
                    if (!existingTables.contains("user_created_tags")) {
                        // These columns have to agree with the UserCreatedTagDb entity, because
                        // Room checks the migrated tables against the entities before use.
                        database.execSQL("""
                            CREATE TABLE IF NOT EXISTS user_created_tags (
                                id TEXT NOT NULL PRIMARY KEY,
                                name TEXT NOT NULL,
                                databaseId TEXT NOT NULL,
                                tagsPropertyId TEXT NOT NULL,
                                integrationId TEXT NOT NULL
                            )
                        """)
                        android.util.Log.i("AppDatabase", "Successfully created user_created_tags table")
                    } else {
                        android.util.Log.i("AppDatabase", "user_created_tags table already exists, skipping creation")
                    }
                    
                    // Check what tables exist after migration
                    val tableCursorAfter = database.query("SELECT name FROM sqlite_master WHERE type='table'")
                    val tablesAfterMigration = mutableListOf<String>()
                    while (tableCursorAfter.moveToNext()) {
                        tablesAfterMigration.add(tableCursorAfter.getString(0))
                    }
                    tableCursorAfter.close()
                    android.util.Log.i("AppDatabase", "Tables after migration: ${tablesAfterMigration.joinToString(", ")}")
                    
                } catch (e: Exception) {
                    android.util.Log.e("AppDatabase", "Error during migration from version 1 to 2", e)
                    // Rethrowing after logging lets the failure propagate out of the open instead
                    // of being swallowed here.
                    throw e
                }
            }
        }
        
        /**
         * Uses double-checked locking: the first unlocked read returns the cached instance without
         * synchronizing, and only a thread that finds null takes the lock on the companion object.
         */
        fun getDatabase(context: Context): AppDatabase {
            return INSTANCE ?: synchronized(this) {
                // Another thread may have built it while this one waited for the lock
                INSTANCE?.let { return it }
                android.util.Log.i("AppDatabase", "Creating new database instance")
                
                // This file probe only logs. A read-only open reports the stored schema version,
                // and any error from it is logged and ignored before Room builds the instance.
                val dbFile = context.getDatabasePath(DATABASE_NAME)
                android.util.Log.i("AppDatabase", "Database path: ${dbFile.absolutePath}")
                android.util.Log.i("AppDatabase", "Database file exists: ${dbFile.exists()}")
                android.util.Log.i("AppDatabase", "Database file can read: ${dbFile.canRead()}")
                android.util.Log.i("AppDatabase", "Database file can write: ${dbFile.canWrite()}")
                
                if (dbFile.exists()) {
                    android.util.Log.i("AppDatabase", "Existing database file found at ${dbFile.absolutePath}")
                    try {
                        val db = android.database.sqlite.SQLiteDatabase.openDatabase(dbFile.absolutePath, null, android.database.sqlite.SQLiteDatabase.OPEN_READONLY)
                        val version = db.version
                        android.util.Log.i("AppDatabase", "Existing database version: $version")
                        db.close()
                    } catch (e: Exception) {
                        android.util.Log.e("AppDatabase", "Error reading existing database version", e)
                    }
                } else {
                    android.util.Log.i("AppDatabase", "No existing database file found")
                }
                
                // Uses the application context so the cached singleton does not hold a
                // shorter-lived context such as an Activity. Room opens the file lazily, so the
                // callback and the migration run at the first DAO query, not here.
                val instance = Room.databaseBuilder(
                    context.applicationContext,
                    AppDatabase::class.java,
                    DATABASE_NAME
                )
                    .addMigrations(MIGRATION_1_2)
                    .addCallback(object : RoomDatabase.Callback() {
                        // Runs only when Room creates the database file from scratch, not after a
                        // migration.
                        override fun onCreate(db: SupportSQLiteDatabase) {
                            super.onCreate(db)
                            android.util.Log.i("AppDatabase", "Database created for the first time")
                            android.util.Log.i("AppDatabase", "Database version: ${db.version}")
                        }
                        
                        // Runs on every open, after any migration, and logs the table names found
                        // at that point.
                        override fun onOpen(db: SupportSQLiteDatabase) {
                            super.onOpen(db)
                            android.util.Log.i("AppDatabase", "Database opened")
                            android.util.Log.i("AppDatabase", "Database version: ${db.version}")
                            
                            // Check what tables exist
                            val cursor = db.query("SELECT name FROM sqlite_master WHERE type='table'")
                            val tables = mutableListOf<String>()
                            while (cursor.moveToNext()) {
                                tables.add(cursor.getString(0))
                            }
                            cursor.close()
                            android.util.Log.i("AppDatabase", "Existing tables: ${tables.joinToString(", ")}")
                        }
                    })
                    .fallbackToDestructiveMigration()
                    .build()
                
                // The instance is stored while this thread still holds the lock, so threads
                // waiting on it see the instance at their inner check and return it.
                INSTANCE = instance
                android.util.Log.i("AppDatabase", "Database instance created and cached")
                instance
            }
        }
    }
}
