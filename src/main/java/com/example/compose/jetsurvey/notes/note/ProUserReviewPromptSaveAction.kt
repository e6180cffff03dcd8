/*
 * Records that a review prompt was shown to a pro user by writing the next prompt count and then
 * the current time.
 */
package com.example.compose.jetsurvey.notes.note

import com.example.compose.jetsurvey.services.PreferenceDataStoreConstants

/**
 * With reviewPromptCount 0, the stored count becomes 1.
 */
class ProUserReviewPromptSaveAction(private val viewModel: NoteViewModel, private val reviewPromptCount: Int) {

    /**
     * Count is the constructor value plus one; the timestamp is current epoch millis stored as a
     * string.
     */
    suspend operator fun invoke() {
        viewModel.preferencesService.putPreference(
            PreferenceDataStoreConstants.review_prompt_count,
            reviewPromptCount + 1
        )
        viewModel.preferencesService.putPreference(
            PreferenceDataStoreConstants.last_review_prompt_timestamp,
            System.currentTimeMillis().toString()
        )
    }

}
