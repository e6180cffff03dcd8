// Stands in for the klibnotion library (org.jraf:klibnotion), which no package registry serves:
// a Notion database: its id, title and property specs.
package org.jraf.klibnotion.model.database

import org.jraf.klibnotion.model.property.spec.PropertySpec
import org.jraf.klibnotion.model.richtext.RichTextList

data class Database(
    val id: String,
    val title: RichTextList,
    val propertySpecs: List<PropertySpec>,
)
