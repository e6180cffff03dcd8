/*
 * Serializable wrapper whose synced_from property takes the same-named serialized key, nesting
 * ApiSyncedFrom.
 */
package org.jraf.klibnotion.internal.api.model.block

import kotlinx.serialization.Serializable

@Suppress("PropertyName")
@Serializable
data class ApiSyncedBlock(
    val synced_from: ApiSyncedFrom,
)
