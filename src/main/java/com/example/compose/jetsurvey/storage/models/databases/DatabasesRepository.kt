/*
 * Forwards every call unchanged to DatabaseDao, so results, ordering by id and change
 * notifications come straight from its Room queries.
 */
package com.example.compose.jetsurvey.storage.models.databases

import kotlinx.coroutines.flow.Flow

class DatabasesRepository(private val databaseDao: DatabaseDao) : IDatabasesRepository {

    override fun getAllItemsStream(): Flow<List<DatabaseDb>> = databaseDao.getAllFlow()

    /**
     * Blocks the calling thread, unlike the Flow and suspend members.
     */
    override fun getAllItems(): Array<DatabaseDb> = databaseDao.getAll()

    override fun getItemStream(id: String): Flow<DatabaseDb?> = databaseDao.getById(id)

    override suspend fun upsertItem(item: DatabaseDb) = databaseDao.upsert(item)

    override suspend fun upsertItems(items: List<DatabaseDb>) = databaseDao.upsertList(items)

    override suspend fun deleteItem(item: DatabaseDb) = databaseDao.delete(item)

    /**
     * Ids with no row are simply skipped.
     */
    override suspend fun deleteItemsByIds(ids: List<String>) = databaseDao.deleteByIds(ids)

}
