/*
 * Forwards every call unchanged to DatabaseSettingsDao, so ordering, null results and change
 * notifications come straight from its Room queries.
 */
package com.example.compose.jetsurvey.storage.models.databaseSettings

import kotlinx.coroutines.flow.Flow

class DatabaseSettingsRepository(private val databaseSettingsDao: DatabaseSettingsDao) :
    IDatabaseSettingsRepository {

    override fun getAllItemsStream(): Flow<List<DatabaseSettingsDb>> =
        databaseSettingsDao.getAllSettings()

    override fun getItemStream(databaseId: String): Flow<DatabaseSettingsDb?> =
        databaseSettingsDao.getByDatabaseId(databaseId)

    /**
     * Writes a new row or replaces the one with the same databaseId.
     */
    override suspend fun upsertItem(item: DatabaseSettingsDb) = databaseSettingsDao.upsert(item)

    override suspend fun deleteItem(item: DatabaseSettingsDb) = databaseSettingsDao.delete(item)

}
