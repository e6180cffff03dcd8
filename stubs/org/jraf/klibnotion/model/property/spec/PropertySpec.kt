// Stands in for the klibnotion library (org.jraf:klibnotion), which no package registry serves:
// the spec of a database property; title, select and multi-select have their own types, others are plain.
package org.jraf.klibnotion.model.property.spec

import org.jraf.klibnotion.model.color.Color

open class PropertySpec(val id: String, val name: String)

class TitlePropertySpec(id: String, name: String) : PropertySpec(id, name)

class SelectPropertySpec(id: String, name: String, val options: List<SelectOption>) : PropertySpec(id, name)

class MultiSelectPropertySpec(id: String, name: String, val options: List<SelectOption>) : PropertySpec(id, name)

data class SelectOption(val id: String, val name: String, val color: Color)
