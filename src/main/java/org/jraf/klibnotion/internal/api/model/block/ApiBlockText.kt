/*
 * Serializable payload that carries a block's content as a list of rich text segments.
 */
package org.jraf.klibnotion.internal.api.model.block

import kotlinx.serialization.Serializable
import org.jraf.klibnotion.internal.api.model.richtext.ApiRichText

@Serializable
internal data class ApiBlockText(
    val text: List<ApiRichText>,
)
