/*
 * Data model holding one link URL, encoded and decoded through kotlinx.serialization.
 */
package org.jraf.klibnotion.internal.api.model.richtext

import kotlinx.serialization.Serializable

/**
 * Has kotlinx.serialization generate a serializer covering the url property.
 */
@Serializable

internal data class ApiLink(
    val url: String,
)
