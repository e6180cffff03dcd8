/*
 * Serializable to-do block payload, in which neither field has a default, so decoding requires
 * both checked and text.
 */
package org.jraf.klibnotion.internal.api.model.block

import kotlinx.serialization.Serializable
import org.jraf.klibnotion.internal.api.model.richtext.ApiRichText

@Serializable
internal data class ApiBlockTodo(
    val checked: Boolean,
    val text: List<ApiRichText>,
)
