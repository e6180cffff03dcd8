// Stands in for the klibnotion library (org.jraf:klibnotion), which no package registry serves:
// the content blocks of a new page.
package org.jraf.klibnotion.model.block

import org.jraf.klibnotion.internal.api.model.ApiBlock
import org.jraf.klibnotion.internal.api.model.block.ApiBlockText
import org.jraf.klibnotion.internal.api.model.richtext.ApiRichText
import org.jraf.klibnotion.internal.api.model.richtext.ApiText

class MutableBlockList {
    internal val blocks = mutableListOf<ApiBlock>()

    fun paragraph(text: String) {
        blocks += ApiBlock("paragraph", ApiBlockText(listOf(ApiRichText(text = ApiText(text)))))
    }
}
