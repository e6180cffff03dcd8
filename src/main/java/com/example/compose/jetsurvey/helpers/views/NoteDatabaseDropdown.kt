/*
 * Renders a button labelled with the selected option and a menu listing every option. Expansion
 * state is hoisted, so the caller must feed onExpandedChange back into expanded for the menu to
 * open or close.
 */
package com.example.compose.jetsurvey.helpers.views

import androidx.compose.foundation.layout.Box
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow

/**
 * Shows the name of the option whose id is selectedOption (the placeholder when none matches) and,
 * while expanded, a menu of all options. Picking one collapses the menu and hands the option back.
 */
@Composable
fun NoteDatabaseDropdown(
    options: List<DropdownOption>,
    selectedOption: String?,
    placeholderText: String,
    onOptionSelected: (DropdownOption) -> Unit,
    expanded: Boolean,
    onExpandedChange: (Boolean) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Options are matched by id, not by name. A null selectedOption, or an id not in options,
    // shows the placeholder; if ids repeat, the first match wins.
    val selectedName = options.find { it.id == selectedOption }?.name ?: placeholderText
    Box(modifier) {
        TextButton(onClick = { onExpandedChange(!expanded) }) {
            Text(selectedName, maxLines = 1, overflow = TextOverflow.Ellipsis)
            Icon(Icons.Filled.ArrowDropDown, contentDescription = null)
        }
        // Tapping outside the menu or pressing back asks the caller to collapse it.
        DropdownMenu(expanded = expanded, onDismissRequest = { onExpandedChange(false) }) {
            options.forEach { option ->
                DropdownMenuItem(
                    text = { Text(option.name) },
                    onClick = {
                        onExpandedChange(false)
                        onOptionSelected(option)
                    },
                )
            }
        }
    }
}
