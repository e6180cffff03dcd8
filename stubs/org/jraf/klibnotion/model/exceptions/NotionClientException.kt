// Stands in for the klibnotion library (org.jraf:klibnotion), which no package registry serves:
// a failed call (NotionClientException) and an error answer of the API (NotionClientRequestException,
// with the HTTP status and the error JSON body).
package org.jraf.klibnotion.model.exceptions

open class NotionClientException(message: String?, cause: Throwable? = null) : Exception(message, cause)

class NotionClientRequestException(val status: Int, val detailsJson: String) :
    NotionClientException("Notion API answered $status: $detailsJson")
