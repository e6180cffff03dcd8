/*
 * Declares the contract for storing user-created tags: Flow-returning queries for observing tag
 * lists, suspend functions for one-off lookup, insert and delete, and createTag, which builds and
 * stores a new tag from its field values.
 */
package com.example.compose.jetsurvey.storage.models.userCreatedTags

import kotlinx.coroutines.flow.Flow

interface IUserCreatedTagsRepository {
    fun getAllTagsStream(): Flow<List<UserCreatedTagDb>>
    fun getTagsForDatabase(databaseId: String): Flow<List<UserCreatedTagDb>>
    fun getTagsForDatabaseAndProperty(databaseId: String, tagsPropertyId: String): Flow<List<UserCreatedTagDb>>
    suspend fun getTagByName(databaseId: String, name: String): UserCreatedTagDb?
    suspend fun insert(tag: UserCreatedTagDb)
    suspend fun delete(tag: UserCreatedTagDb)
    suspend fun createTag(name: String, databaseId: String, tagsPropertyId: String, integrationId: String): UserCreatedTagDb
}
