// Stands in for the klibnotion library (org.jraf:klibnotion), which no package registry serves:
// the configuration a NotionClient is built from.
package org.jraf.klibnotion.client

class ClientConfiguration(
    val authentication: Authentication,
    val httpConfiguration: HttpConfiguration,
)
