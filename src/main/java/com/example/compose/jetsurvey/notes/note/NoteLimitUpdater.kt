/*
 * Counts notes saved on today's local date, feeds that count and the pro flag to the view model's
 * limit text, and shows confetti when the user turns pro.
 */
package com.example.compose.jetsurvey.notes.note

import com.example.compose.jetsurvey.storage.models.notes.NoteDb
import com.revenuecat.purchases.CustomerInfo

import java.time.LocalDate
import java.time.ZoneId

class NoteLimitUpdater(private val viewModel: NoteViewModel) {

    suspend operator fun invoke(isProUser: Boolean, info: CustomerInfo?, notes: List<NoteDb>) {

        val countOfTodaysNotes = notes.count {
            // Saved dates are compared in the system time zone, so the zone decides which day a
            // note counts toward.
            val savedDay = it.savedDate.toInstant()
                .atZone(ZoneId.systemDefault()).toLocalDate()
            savedDay == LocalDate.now()
        }

        viewModel.updateNotesLimitText(countOfTodaysNotes, isProUser)

        // Confetti fires only when the stored flag was false and is now true.
        if(viewModel.previousIsProUser == false && isProUser) {
            viewModel._showConfetti.value = true
        }

        // Must run after the check so the next call compares against this call's flag.
        viewModel.previousIsProUser = isProUser
    }

}
