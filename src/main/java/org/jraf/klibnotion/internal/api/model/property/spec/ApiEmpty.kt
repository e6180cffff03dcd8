/*
 * Defines a serializable class with no fields, so it serializes as an empty object.
 */
package org.jraf.klibnotion.internal.api.model.property.spec

import kotlinx.serialization.Serializable

@Serializable
internal class ApiEmpty
