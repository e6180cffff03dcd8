/*
 * Implements the tag repository by forwarding each call straight to the Room DAO. Only createTag
 * adds logic: it generates a random UUID as the id, stores the tag through insert and returns the
 * same instance it built.
 */
package com.example.compose.jetsurvey.storage.models.userCreatedTags

import java.util.UUID
import kotlinx.coroutines.flow.Flow

class UserCreatedTagsRepository(private val dao: UserCreatedTagsDao) : IUserCreatedTagsRepository {
    override fun getAllTagsStream(): Flow<List<UserCreatedTagDb>> = dao.getAllTags()

    override fun getTagsForDatabase(databaseId: String): Flow<List<UserCreatedTagDb>> =
        dao.getTagsForDatabase(databaseId)

    override fun getTagsForDatabaseAndProperty(
        databaseId: String,
        tagsPropertyId: String,
    ): Flow<List<UserCreatedTagDb>> =
        dao.getTagsForDatabaseAndProperty(databaseId, tagsPropertyId)

    override suspend fun getTagByName(databaseId: String, name: String): UserCreatedTagDb? =
        dao.getTagByName(databaseId, name)

    override suspend fun insert(tag: UserCreatedTagDb) = dao.insert(tag)

    override suspend fun delete(tag: UserCreatedTagDb) = dao.delete(tag)

    override suspend fun createTag(
        name: String,
        databaseId: String,
        tagsPropertyId: String,
        integrationId: String,
    ): UserCreatedTagDb {
        // No lookup by name is made first, so two calls with the same name and database store two
        // rows with different ids.
        val tag = UserCreatedTagDb(
            id = UUID.randomUUID().toString(),
            name = name,
            databaseId = databaseId,
            tagsPropertyId = tagsPropertyId,
            integrationId = integrationId,
        )
        // The DAO insert replaces any row with the same id, which a fresh random UUID makes very
        // unlikely.
        insert(tag)
        return tag
    }
}
