/*
 * Value holder for a workspace id and name, a bot id and an access token.
 */
package com.example.compose.jetsurvey.services

data class ExchangeResponse(
    val workspace_id: String,
    val workspace_name: String,
    val bot_id: String,
    val access_token: String
)
