/*
 * Compose building blocks for a settings screen: a centred title, card rows showing a label with
 * an optional subtitle, value and chevron, section headings, and card rows ending in a switch.
 * Each function keeps no state of its own. Callers pass the text and the callbacks. For the toggle
 * row, the caller owns the checked value and must update it from onCheckedChange for the switch to
 * move.
 */
package com.example.compose.jetsurvey.helpers.views.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ChevronRight
import androidx.compose.material3.Card
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.example.compose.jetsurvey.R

/**
 * Shows the settings_title string resource across the full width, centred, with extra space above
 * it.
 */
@Composable
fun HeaderText() {
    Text(
        text = stringResource(R.string.settings_title),
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 30.dp, bottom = 10.dp),
        style = MaterialTheme.typography.titleLarge,
        textAlign = TextAlign.Center,
    )
}

@Composable
fun SettingsItem(vector: ImageVector, mainText: String, subText: String? = null, onClick: (() -> Unit)?, valueText: String? = null) {
    // A null onClick still gives a clickable card whose click does nothing; the chevron below is
    // what shows that a row leads somewhere.
    Card(onClick = { onClick?.invoke()}, modifier = Modifier
        .padding(bottom = 8.dp)
        .height(70.dp)
        .fillMaxWidth()) {
        // The row fills the card's fixed 70dp height, so CenterVertically centres the content
        // within it. With no value or chevron, the label column stays at the start.
        Row(modifier = Modifier.fillMaxHeight().padding(horizontal = 14.dp), verticalAlignment = Alignment.CenterVertically, horizontalArrangement  = Arrangement.SpaceBetween) {
        Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            Text(text = mainText, style = MaterialTheme.typography.titleMedium)
            if (subText != null) {
                Text(text = subText, style = MaterialTheme.typography.titleSmall)
            }
        }
            if (valueText != null) {
                // The weighted spacer takes all free width, so SpaceBetween has no effect once it
                // is present; the value then sits at the end, beside the chevron if there is one.
                Spacer(Modifier.weight(1f))
                Text(text = valueText, style = MaterialTheme.typography.titleMedium)
            }
            if (onClick != null) {
                // With no value text, this weighted spacer pushes the chevron to the end.
                // Otherwise the earlier spacer has already taken the free width, so only an 8dp
                // gap is needed.
                Spacer(if (valueText == null) Modifier.weight(1f) else Modifier.width(8.dp))
                Icon(
                    imageVector = Icons.Outlined.ChevronRight,
                    contentDescription = stringResource(R.string.accessibility_chevron_right),
                    modifier = Modifier
                        .size(16.dp)
                )
            }
        }
    }
}

/**
 * Plain heading text placed between groups of settings cards.
 */
@Composable
fun SettingsSectionHeader(text: String) {
    Text(
        text = text,
        modifier = Modifier.padding(horizontal = 3.dp, vertical = 8.dp),
        style = MaterialTheme.typography.titleMedium
    )
}

@Composable
fun SettingsToggleItem(vector: ImageVector, mainText: String, subText: String?, checked: Boolean, onCheckedChange: (Boolean) -> Unit) {
    // Unlike SettingsItem, this card has no fixed height, so it grows when there is a subtitle.
    Card(modifier = Modifier
        .padding(bottom = 8.dp)
        .fillMaxWidth()) {
        Row(modifier = Modifier.padding(horizontal = 14.dp, vertical = 10.dp), verticalAlignment = Alignment.CenterVertically) {
            // The weighted column takes all width not used by the switch, so the switch stays at
            // the end and long labels wrap.
            Column(modifier = Modifier.weight(1f)) {
                Text(text = mainText, style = MaterialTheme.typography.titleMedium)
                if (subText != null) {
                    Text(text = subText, style = MaterialTheme.typography.titleSmall)
                }
            }
            // Passes the switch's requested new value straight to the caller; nothing here changes
            // the checked value.
            Switch(checked = checked, onCheckedChange = onCheckedChange)
        }
    }
}
