package com.example.compose.jetsurvey.storage.models.databases

import kotlinx.coroutines.flow.Flow

interface IDatabasesRepository {
    /**
     * Retrieve all the items from the given data source.
     */
    fun getAllItemsStream(): Flow<List<DatabaseDb>>
    /**
     * A one-time snapshot instead of a Flow; the calling thread blocks until the query finishes.
     */
    fun getAllItems(): Array<DatabaseDb>

    /**
     * Retrieve an item from the given data source that matches with the [id].
     */
    fun getItemStream(id: String): Flow<DatabaseDb?>

    /**
     * Insert or update item in the data source
     */
    suspend fun upsertItem(item: DatabaseDb)

    /**
     * Inserts or updates every item, matching existing rows by id.
     */
    suspend fun upsertItems(items: List<DatabaseDb>)

    /**
     * Delete item from the data source
     */
    suspend fun deleteItem(item: DatabaseDb)

    suspend fun deleteItemsByIds(ids: List<String>)

}
