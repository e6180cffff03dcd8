package com.example.compose.jetsurvey.storage.models.databaseSettings

import kotlinx.coroutines.flow.Flow

/**
 * Items are keyed by databaseId; upsert and delete must run inside a coroutine.
 */
interface IDatabaseSettingsRepository {
    /**
     * Retrieve all the items from the given data source.
     */
    fun getAllItemsStream(): Flow<List<DatabaseSettingsDb>>

    /**
     * Retrieve an item from the given data source that matches with the [databaseId].
     */
    fun getItemStream(databaseId: String): Flow<DatabaseSettingsDb?>

    /**
     * Insert or update item in the data source
     */
    suspend fun upsertItem(item: DatabaseSettingsDb)

    /**
     * Delete item from the data source
     */
    suspend fun deleteItem(item: DatabaseSettingsDb)

}
