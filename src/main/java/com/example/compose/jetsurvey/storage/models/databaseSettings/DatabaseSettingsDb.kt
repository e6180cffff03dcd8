/*
 * Room entity with one row per database_id; as primary key it makes upserts replace an existing
 * row.
 */
package com.example.compose.jetsurvey.storage.models.databaseSettings

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "database_settings")
data class DatabaseSettingsDb(
    @PrimaryKey
    @ColumnInfo(name = "database_id")
    val databaseId: String,

    @ColumnInfo(name = "tags_column")
    val tagsColumn: String,
)
