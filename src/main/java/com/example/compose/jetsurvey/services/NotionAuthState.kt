/*
 * Lists five connection states, splitting authenticated sessions by whether databases exist.
 */
package com.example.compose.jetsurvey.services

enum class NotionAuthState {
    UNAUTHENTICATED,
    STARTEDFIRSTCONNECT,
    AUTHENTICATEDWITHDATABASES,
    AUTHENTICATEDWITHOUTDATABASES,
    ERROR
}
