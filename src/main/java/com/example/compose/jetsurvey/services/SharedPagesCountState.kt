/*
 * Holds a count of databases and whether any pages exist.
 */
package com.example.compose.jetsurvey.services

data class SharedPagesCountState(
    val databasesCount: Int,
    val hasPages: Boolean
)
