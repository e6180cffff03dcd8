// Stands in for the klibnotion library (org.jraf:klibnotion), which no package registry serves:
// the access token the client sends as "Authorization: Bearer <token>" on every API call.
package org.jraf.klibnotion.client

class Authentication {
    var accessToken: String = ""
}
