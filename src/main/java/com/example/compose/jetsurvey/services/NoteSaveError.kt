package com.example.compose.jetsurvey.services

/**
 * Represents various errors that can occur when saving a note to Notion.
 */
enum class NoteSaveError {
    /**
     * Carried by NoteSaveResult as the reason for a retry or a final failure.
     */
    NoInternet,
    DatabaseNotFound,
    CouldNotCreateProperties,
    Auth401,
    Auth403,
    BadRequest,
    OtherError
}
