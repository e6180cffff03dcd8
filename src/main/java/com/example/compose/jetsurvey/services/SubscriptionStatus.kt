/*
 * Lists three subscription states: free, trial and active.
 */
package com.example.compose.jetsurvey.services

enum class SubscriptionStatus {
    FREE,
    TRIAL,
    ACTIVE
}
