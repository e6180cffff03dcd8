/*
 * Serializable holder of a single block_id string, named to match its serialized key directly.
 */
package org.jraf.klibnotion.internal.api.model.block

import kotlinx.serialization.Serializable

@Suppress("PropertyName")
@Serializable
data class ApiSyncedFrom(
    val block_id: String,
)
