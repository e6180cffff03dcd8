// Stands in for the klibnotion library (org.jraf:klibnotion), which no package registry serves:
// a Notion page: its id and url.
package org.jraf.klibnotion.model.page

/**
 * Holds only the id and url, whereas klibnotion's Page also carries its parent, property values
 * and timestamps.
 */
data class Page(val id: String, val url: String)
