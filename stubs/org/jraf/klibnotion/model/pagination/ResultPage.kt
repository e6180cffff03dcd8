// Stands in for the klibnotion library (org.jraf:klibnotion), which no package registry serves:
// one page of a paginated list, and the cursor of the next one (null on the last page).
package org.jraf.klibnotion.model.pagination

data class Pagination(val startCursor: String? = null)

data class ResultPage<T>(
    val results: List<T>,
    val nextPagination: Pagination?,
)
