// Stands in for the klibnotion library (org.jraf:klibnotion), which no package registry serves:
// a rich text item of Notion's REST API (written as {type:"text", text:{content}}, read by its plain_text).
@file:Suppress("PropertyName")

package org.jraf.klibnotion.internal.api.model.richtext

import kotlinx.serialization.Serializable

@Serializable
internal data class ApiRichText(
    val type: String = "text",
    val text: ApiText? = null,
    val plain_text: String? = null,
)

@Serializable
internal data class ApiText(
    val content: String,
    val link: ApiLink? = null,
)
