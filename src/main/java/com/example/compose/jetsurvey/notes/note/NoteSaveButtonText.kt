/*
 * Composable row content that shows the save label with the notes-limit text after it, with
 * vertical padding and the medium title style.
 */
package com.example.compose.jetsurvey.notes.note

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.example.compose.jetsurvey.R

/**
 * Declared on RowScope, so it can only be called inside a Row-based content slot, such as a
 * button's content.
 */
@Composable
internal fun RowScope.NoteSaveButtonText(
    notesLimitText: String,
) {
    // Save label followed by the remaining notes limit text
    val text = stringResource(R.string.note_view_save_button) + notesLimitText
    // The limit text is appended with no separator, so any spacing must already be inside
    // notesLimitText. For example, an empty string leaves only the label.
    Text(
        text = text,
        modifier = Modifier.padding(
            vertical = 4.dp
        ),
        style = MaterialTheme.typography.titleMedium
    )
}
