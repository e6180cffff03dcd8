/*
 * Immutable record of one dependency's group, name, version and license text.
 */
package com.example.compose.jetsurvey.settings

data class Library(
    val group: String,
    val name: String,
    val version: String,
    val license: String
)
