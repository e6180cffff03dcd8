/*
 * Records that a review prompt was shown to a free user by storing the incremented prompt count
 * and the current time through the view model's preference service.
 */
package com.example.compose.jetsurvey.notes.note

import com.example.compose.jetsurvey.services.PreferenceDataStoreConstants

/**
 * With reviewPromptCount 2, invoke stores 3 however many times it runs.
 */
class FreeUserReviewPromptSaveAction(private val viewModel: NoteViewModel, private val reviewPromptCount: Int) {

    /**
     * Saves the count given at construction plus one, not a re-read value, then epoch millis as
     * text.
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
