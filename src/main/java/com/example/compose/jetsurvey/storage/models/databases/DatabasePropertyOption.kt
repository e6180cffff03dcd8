/*
 * A named choice of a property, with a klibnotion color.
 */
package com.example.compose.jetsurvey.storage.models.databases

import org.jraf.klibnotion.model.color.Color

data class DatabasePropertyOption(
    val id: String,
    val name: String,
    val color: Color,
)
