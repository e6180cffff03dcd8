/*
 * One property of a stored database; options may be null.
 */
package com.example.compose.jetsurvey.storage.models.databases

data class DatabaseProperty(
    val id: String,
    val name: String,
    val type: DatabasePropertyType,
    val options: List<DatabasePropertyOption>?,
)
