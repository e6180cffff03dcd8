/*
 * Closed result type: Success wraps an ExchangeResponse, and Error carries a status code and a
 * message.
 */
package com.example.compose.jetsurvey.services

sealed class ExchangeResult {
    data class Success(val response: ExchangeResponse) : ExchangeResult()
    data class Error(val statusCode: Int, val message: String) : ExchangeResult()
}
