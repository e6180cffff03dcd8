/*
 * Room access to the databases table: one blocking read, Flow reads that re-emit after table
 * changes, and suspend writes matched by id.
 */
package com.example.compose.jetsurvey.storage.models.databases

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Query
import androidx.room.Upsert
import kotlinx.coroutines.flow.Flow

@Dao
interface DatabaseDao {

    /**
     * Not suspend or Flow, so it blocks the calling thread until the rows load.
     */
    @Query("SELECT * from databases ORDER BY id ASC")
    fun getAll(): Array<DatabaseDb>

    @Query("SELECT * from databases ORDER BY id ASC")
    fun getAllFlow(): Flow<List<DatabaseDb>>

    @Query("SELECT * from databases WHERE id=:id")
    fun getById(id: String): Flow<DatabaseDb?>

    @Upsert
    suspend fun upsert(item: DatabaseDb)

    @Upsert
    suspend fun upsertList(items: List<DatabaseDb>)

    @Delete
    suspend fun delete(item: DatabaseDb)

    @Query("DELETE FROM databases WHERE id IN (:ids)")
    suspend fun deleteByIds(ids: List<String>)
}
