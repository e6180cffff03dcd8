/*
 * Room access to the database_settings table: queries return Flows that re-emit after any write to
 * the table, and suspend writes match rows by database_id.
 */
package com.example.compose.jetsurvey.storage.models.databaseSettings

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Query
import androidx.room.Upsert
import kotlinx.coroutines.flow.Flow

@Dao
interface DatabaseSettingsDao {

    @Query("SELECT * from database_settings ORDER BY database_id ASC")
    fun getAllSettings(): Flow<List<DatabaseSettingsDb>>

    /**
     * Emits null while no row matches.
     */
    @Query("SELECT * FROM database_settings WHERE database_id = :databaseId")
    fun getByDatabaseId(databaseId: String): Flow<DatabaseSettingsDb?>

    @Upsert
    suspend fun upsert(item: DatabaseSettingsDb)

    @Delete
    suspend fun delete(item: DatabaseSettingsDb)
}
