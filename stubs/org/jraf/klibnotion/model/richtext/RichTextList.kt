// Stands in for the klibnotion library (org.jraf:klibnotion), which no package registry serves:
// a rich text (e.g. a database title) read as its plain text.
package org.jraf.klibnotion.model.richtext

data class RichTextList(val plainText: String?)
