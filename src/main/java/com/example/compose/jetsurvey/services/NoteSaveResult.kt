package com.example.compose.jetsurvey.services

/**
 * Represents the result of a note save operation.
 */
sealed class NoteSaveResult {
    data class SentToNotion(val pageId: String, val pageUrl: String) : NoteSaveResult()
    /**
     * details defaults to empty when there is nothing more to report.
     */
    data class ShouldBeRetried(val reason: NoteSaveError, val details: String = "") : NoteSaveResult()
    /**
     * Unlike ShouldBeRetried, this carries no details string.
     */
    data class ErrorWithNoPerspectives(val error: NoteSaveError) : NoteSaveResult()
}
