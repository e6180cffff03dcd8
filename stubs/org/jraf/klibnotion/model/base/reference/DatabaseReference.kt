// Stands in for the klibnotion library (org.jraf:klibnotion), which no package registry serves:
// a reference to a database, used as the parent of a new page.
package org.jraf.klibnotion.model.base.reference

data class DatabaseReference(val id: String)
