// Stands in for the klibnotion library (org.jraf:klibnotion), which no package registry serves:
// the property values of a new page, keyed by property id.
package org.jraf.klibnotion.model.property.value

import org.jraf.klibnotion.internal.api.model.ApiPropertyValue
import org.jraf.klibnotion.internal.api.model.ApiSelectOption
import org.jraf.klibnotion.internal.api.model.richtext.ApiRichText
import org.jraf.klibnotion.internal.api.model.richtext.ApiText

class PropertyValueList {
    internal val values = linkedMapOf<String, ApiPropertyValue>()

    fun title(propertyId: String, text: String): PropertyValueList = apply {
        values[propertyId] = ApiPropertyValue(title = listOf(ApiRichText(text = ApiText(text))))
    }

    fun selectByName(propertyId: String, name: String): PropertyValueList = apply {
        values[propertyId] = ApiPropertyValue(select = ApiSelectOption(name = name))
    }

    fun multiSelectByNames(propertyId: String, vararg names: String): PropertyValueList = apply {
        values[propertyId] = ApiPropertyValue(multi_select = names.map { ApiSelectOption(name = it) })
    }
}
