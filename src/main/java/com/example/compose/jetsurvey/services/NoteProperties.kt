package com.example.compose.jetsurvey.services

import org.jraf.klibnotion.model.block.MutableBlockList
import org.jraf.klibnotion.model.property.value.PropertyValueList

/**
 * Page properties and block content for a Notion page.
 */
data class NoteProperties(
    val properties: PropertyValueList,
    val content: MutableBlockList.() -> Unit
)
