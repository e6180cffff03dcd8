/*
 * Room entity with one row per id; properties needs a registered type converter.
 */
package com.example.compose.jetsurvey.storage.models.databases

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "databases")
data class DatabaseDb(
    @PrimaryKey
    val id: String,

    val name: String,

    val properties: List<DatabaseProperty>
)
