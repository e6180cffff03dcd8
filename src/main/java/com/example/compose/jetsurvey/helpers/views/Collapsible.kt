/*
 * Draws an accordion-style section: a clickable header row holding the given title and an up or
 * down arrow, above content that animates open or closed. No open state is kept here. The caller
 * holds one expanded index and its setter and passes them to every item in a group, so at most one
 * item sharing that index is open at a time.
 */
package com.example.compose.jetsurvey.helpers.views

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.expandVertically
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.example.compose.jetsurvey.R

@Composable
fun Collapsible(
    index: Int,
    expandedIndex: Int?,
    setExpandedIndex: (Int?) -> Unit,
    title: @Composable () -> Unit,
    content: @Composable () -> Unit
){
    // An item is open only when its own index equals the shared one, and a null shared index
    // closes every item; for example, index 2 is open when expandedIndex is 2 and closed when it
    // is 3.
    val expanded = index == expandedIndex
    Column(modifier = Modifier.fillMaxWidth()) {
        // Tapping the header collapses this item if it is open, otherwise expands it
        Row(modifier = Modifier.fillMaxWidth().clickable {
            setExpandedIndex(if (expanded) null else index)
        }.padding(0.dp, 16.dp),
            verticalAlignment = Alignment.CenterVertically) {
            title()
            // The arrow points up while the item is open, and its accessibility description names
            // the action a tap will perform.
            Icon(if (expanded) Icons.Default.KeyboardArrowUp else Icons.Default.KeyboardArrowDown,
                contentDescription = stringResource(
                    if (expanded) R.string.accessibility_collapse else R.string.accessibility_expand
                ))
        }
        // Content grows downward when the item opens and shrinks back upward when it closes.
        AnimatedVisibility(
            visible = expanded,
            enter = expandVertically(),
            exit = shrinkVertically()
        ){
            content()
        }
    }
}
