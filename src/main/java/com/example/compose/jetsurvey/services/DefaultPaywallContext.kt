/*
 * Sets the paywall context used by default to the Review case.
 */
package com.example.compose.jetsurvey.services

val DefaultPaywallContext: PaywallContext = PaywallContext.Review
