package com.example.compose.jetsurvey.storage.models.userCreatedTags

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * User-created tags database entity.
 */
@Entity(tableName = "UserCreatedTags")
data class UserCreatedTagDb(
    @PrimaryKey val id: String,              // UUID generated locally
    val name: String,                         // The tag name
    val databaseId: String,                   // The database this tag belongs to
    val tagsPropertyId: String,               // The property ID this tag is for
    val integrationId: String,                // The integration that owns this database
)
