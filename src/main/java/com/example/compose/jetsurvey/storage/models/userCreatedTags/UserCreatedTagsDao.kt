/*
 * Room data-access methods for the UserCreatedTags table: the three list queries return Flows that
 * emit lists sorted by name, while lookup, insert and delete are suspend calls that run once per
 * call.
 */
package com.example.compose.jetsurvey.storage.models.userCreatedTags

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface UserCreatedTagsDao {
    @Query("SELECT * FROM UserCreatedTags ORDER BY name ASC")
    fun getAllTags(): Flow<List<UserCreatedTagDb>>

    @Query("SELECT * FROM UserCreatedTags WHERE databaseId = :databaseId ORDER BY name ASC")
    fun getTagsForDatabase(databaseId: String): Flow<List<UserCreatedTagDb>>

    @Query("SELECT * FROM UserCreatedTags WHERE databaseId = :databaseId AND tagsPropertyId = :tagsPropertyId ORDER BY name ASC")
    fun getTagsForDatabaseAndProperty(databaseId: String, tagsPropertyId: String): Flow<List<UserCreatedTagDb>>

    /**
     * Matches on databaseId and name only and ignores tagsPropertyId; returns null when no row
     * matches, and a single row when several share that name.
     */
    @Query("SELECT * FROM UserCreatedTags WHERE databaseId = :databaseId AND name = :name LIMIT 1")
    suspend fun getTagByName(databaseId: String, name: String): UserCreatedTagDb?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(tag: UserCreatedTagDb)

    @Delete
    suspend fun delete(tag: UserCreatedTagDb)
}
