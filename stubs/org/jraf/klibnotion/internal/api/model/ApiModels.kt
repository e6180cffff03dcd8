// Stands in for the klibnotion library (org.jraf:klibnotion), which no package registry serves:
// the JSON bodies of Notion's REST API v1 that the client sends and reads.
@file:Suppress("PropertyName")

package org.jraf.klibnotion.internal.api.model

import kotlinx.serialization.Serializable
import org.jraf.klibnotion.internal.api.model.block.ApiBlockText
import org.jraf.klibnotion.internal.api.model.richtext.ApiRichText

@Serializable
internal data class ApiResultPage<T>(val results: List<T>, val next_cursor: String? = null)

@Serializable
internal data class ApiDatabase(val id: String, val title: List<ApiRichText>, val properties: Map<String, ApiPropertySpec>)

@Serializable
internal data class ApiPropertySpec(
    val id: String,
    val name: String,
    val type: String,
    val select: ApiSelectSpec? = null,
    val multi_select: ApiSelectSpec? = null,
)

@Serializable
internal data class ApiSelectSpec(val options: List<ApiSelectOption>)

@Serializable
internal data class ApiSelectOption(val id: String? = null, val name: String, val color: String? = null)

/**
 * Reads only a page's id and url, unlike klibnotion's own page model, which also carries the
 * page's parent, timestamps and property values from the same JSON.
 */
@Serializable
internal data class ApiPage(val id: String, val url: String)

@Serializable
internal data class ApiPageCreate(
    val parent: ApiDatabaseParent,
    val properties: Map<String, ApiPropertyValue>,
    val children: List<ApiBlock>,
)

@Serializable
internal data class ApiDatabaseParent(val database_id: String)

@Serializable
internal data class ApiPropertyValue(
    val title: List<ApiRichText>? = null,
    val select: ApiSelectOption? = null,
    val multi_select: List<ApiSelectOption>? = null,
)

@Serializable
internal data class ApiBlock(val type: String, val paragraph: ApiBlockText? = null)
