/*
 * Exchanges an authorization code for a Notion workspace token through the app's backend. It posts
 * the code, reads the whole response once, and maps it to an ExchangeResult: Success with the four
 * parsed fields on a 2xx status, otherwise an Error carrying a status and a message. Exceptions
 * from the call, from reading the body or from parsing all become Error values, and every failure
 * path except the empty body is logged as severe.
 */
package com.example.compose.jetsurvey.services

import com.example.compose.jetsurvey.helpers.severe

import okhttp3.FormBody
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request

import org.json.JSONObject

suspend fun NotionService.requestTokenExchange(code: String): ExchangeResult {
        // A new client is built on every call, so no connection pool is shared between calls.
        val client = OkHttpClient()

        // Exchange the code for a token
        val formBody = FormBody.Builder()
            .add("code", code)
            .build()

        // The code is sent both as a query parameter and as a form field.
        val request = Request.Builder()
            .url("$OUR_BACKEND/exchangev2".toHttpUrl().newBuilder().addQueryParameter("code", code).build())
            .post(formBody)
            .build()

        // The outer try catches whatever the inner parse catch does not, such as an IOException
        // while reading the body, and turns it into Error(500).
        return try {
            // use closes the response on every path, including when parsing throws.
            client.newCall(request).execute().use { response ->
                val statusCode = response.code
                val message = response.message
                // The body can be read only once, so it is captured here for every branch below.
                val body = response.body?.string()
                val headers = response.headers.toString()

                logger.info("Exchange response - Status: $statusCode, Message: $message, Headers: $headers")

                // Ranges are checked in order. For example, 401 returns Error(401), 503 returns
                // Error(503), and 302 falls through to else and returns Error(302).
                when (statusCode) {
                    in 200..299 -> {
                        // body is null only when the response has no body at all. An empty string
                        // still reaches the parser and fails there as a 500 parse error.
                        if (body != null) {
                            try {
                                // getString throws JSONException for any missing field, so all
                                // four fields are required; extra fields are ignored.
                                val json = JSONObject(body)
                                val result = ExchangeResponse(
                                    workspace_id = json.getString("workspace_id"),
                                    workspace_name = json.getString("workspace_name"),
                                    bot_id = json.getString("bot_id"),
                                    access_token = json.getString("access_token")
                                )
                                ExchangeResult.Success(result)
                            } catch (e: Exception) {
                                // The body of a successful response may hold the access token, so it is not logged
                                val errorMsg = "Failed to parse response: ${e.message}. Full response - Status: $statusCode, Message: $message, Headers: $headers"
                                // Passing the exception keeps its stack trace in the log.
                                logger.severe(errorMsg, e)
                                // Parse failures, including a missing JSON field, are reported as
                                // 500 rather than the real 2xx status.
                                ExchangeResult.Error(500, errorMsg)
                            }
                        } else {
                            val errorMsg = "Empty response body. Full response - Status: $statusCode, Message: $message, Headers: $headers"
                            // An empty body is reported as 500 and, unlike the other failures, is
                            // not logged.
                            ExchangeResult.Error(500, errorMsg)
                        }
                    }

                    in 400..499 -> {
                        // Unlike the 2xx failure messages, the 4xx and 5xx messages include the
                        // body.
                        val errorMsg = "Client error. Full response - Status: $statusCode, Message: $message, Headers: $headers, Body: $body"
                        logger.severe(errorMsg)
                        // The real status is kept for 4xx and 5xx, so callers can tell client
                        // failures from server failures.
                        ExchangeResult.Error(statusCode, errorMsg)
                    }

                    in 500..599 -> {
                        val errorMsg = "Server error. Full response - Status: $statusCode, Message: $message, Headers: $headers, Body: $body"
                        logger.severe(errorMsg)
                        ExchangeResult.Error(statusCode, errorMsg)
                    }

                    else -> {
                        // Any other status, such as 3xx, is returned with its own code.
                        val errorMsg = "Unexpected status code. Full response - Status: $statusCode, Message: $message, Headers: $headers, Body: $body"
                        logger.severe(errorMsg)
                        ExchangeResult.Error(statusCode, errorMsg)
                    }
                }
            }
        } catch (e: Exception) {
            // Exceptions from the call itself, such as timeouts, become a 500 error.
            val errorMsg = "Network error: ${e.message}"
            logger.severe(errorMsg, e)
            ExchangeResult.Error(500, errorMsg)
        }
    }
