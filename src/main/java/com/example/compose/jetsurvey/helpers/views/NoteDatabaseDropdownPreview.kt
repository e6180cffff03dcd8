/*
 * Two design-time previews. One draws the collapsed dropdown with three sample options and the
 * first one selected; the other draws that same preview inside a default Surface so it picks up
 * surface colours.
 */
package com.example.compose.jetsurvey.helpers.views

import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.tooling.preview.Preview

/**
 * Previews of NoteDatabaseDropdown; they capture no state.
 */
@Preview
@Composable
fun NoteDatabaseDropdownPreview() {
            // Three fixed sample names give the dropdown entries to render.
            NoteDatabaseDropdown(
                options = listOf("Note", "Note2", "Note3").map { DropdownOption(it, it) },
                selectedOption = "Note",
                placeholderText = "",
                onOptionSelected = {},
                expanded = false,
                onExpandedChange = {},
            )
}

    // Preview content wrapped in a default Surface
@Preview
@Composable
fun NoteDatabaseDropdownSurfacePreview() {
            // Calls the first preview directly rather than repeating its arguments.
            Surface(
                content = { NoteDatabaseDropdownPreview() },
            )
}
