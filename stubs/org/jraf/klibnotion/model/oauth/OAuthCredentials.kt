// Stands in for the klibnotion library (org.jraf:klibnotion), which no package registry serves:
// the integration's OAuth client credentials and redirect URI.
package org.jraf.klibnotion.model.oauth

data class OAuthCredentials(
    val clientId: String,
    val clientSecret: String,
    val redirectUri: String,
)
