/*
 * Classifies Notion authorization failures and maps each one to a localized string resource, which
 * is read through the given Android Context for display.
 */
package com.example.compose.jetsurvey.services

import android.content.Context
import com.example.compose.jetsurvey.R

enum class NotionAuthErrorType {
    CODE_REVOKED,
    CODE_EXPIRED,
    UNAUTHORIZED,
    FORBIDDEN,
    EMPTY_CODE,
    NOTION_ERROR,
    BAD_REQUEST,
    UNKNOWN;

    fun toUserFriendlyMessage(context: Context): String {
        return when (this) {
            CODE_REVOKED -> context.getString(R.string.onboarding_connect_error_code_revoked)
            CODE_EXPIRED -> context.getString(R.string.onboarding_connect_error_code_expired)
            UNAUTHORIZED -> context.getString(R.string.onboarding_connect_error_unauthorized)
            FORBIDDEN -> context.getString(R.string.onboarding_connect_error_forbidden)
            // These four cases share the generic connection error message, so only the first four
            // values get specific text.
            EMPTY_CODE, NOTION_ERROR, BAD_REQUEST, UNKNOWN -> context.getString(R.string.onboarding_connect_error)
        }
    }
}
