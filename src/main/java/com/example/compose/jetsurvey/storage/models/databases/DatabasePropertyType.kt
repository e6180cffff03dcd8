/*
 * Kind of a DatabaseProperty, stored in its type field.
 */
package com.example.compose.jetsurvey.storage.models.databases

enum class DatabasePropertyType { TITLE, SELECT, MULTISELECT, OTHER }
