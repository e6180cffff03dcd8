/*
 * Lists eight paywall context constants; declaration order fixes each ordinal.
 */
package com.example.compose.jetsurvey.services

enum class PaywallContext {
    AddTag,
    HomeScreenWidget,
    SavedNotes,
    DateSupport,
    UrlSupport,
    Review,
    MultipleDatabases,
    Present
}
