/*
 * Builds a card that advertises a pro feature to a free user. A header row with a lock icon and
 * the title sits above the subtitle, then one check-marked row per bullet resource id, then a
 * call-to-action that invokes onUnlockClick. Each child adds its own 16dp horizontal padding while
 * the column supplies only vertical padding and 8dp gaps, so all the left edges line up.
 */
package com.example.compose.jetsurvey.helpers.views

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material3.Card
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.example.compose.jetsurvey.R

/**
 * A card telling a free user what a pro feature offers: title, subtitle, one line per bullet
 * (string resource ids) and a button that calls onUnlockClick.
 */
@Composable
fun PremiumLockedSection(
    title: String,
    subtitle: String,
    bullets: List<Int>,
    onUnlockClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // The card fills the width minus 16dp on each side. The caller's modifier comes first in the
    // chain, so its constraints apply before these.
    Card(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp),
        shape = RoundedCornerShape(16.dp),
    ) {
        Column(
            modifier = Modifier.padding(vertical = 16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            Row(
                modifier = Modifier.padding(horizontal = 16.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // The icon is decorative and has no content description, so screen readers
                // announce only the title.
                Icon(Icons.Filled.Lock, contentDescription = null, modifier = Modifier.size(20.dp))
                Text(text = title, style = MaterialTheme.typography.titleMedium)
            }
            Text(
                text = subtitle,
                modifier = Modifier.padding(horizontal = 16.dp),
                style = MaterialTheme.typography.bodyMedium
            )
            // An empty list shows no bullet rows. Each entry must be a valid string resource id,
            // or stringResource throws.
            bullets.forEach { bullet ->
                Row(
                    modifier = Modifier.padding(horizontal = 16.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    Icon(Icons.Filled.Check, contentDescription = null, modifier = Modifier.size(16.dp))
                    Text(text = stringResource(bullet), style = MaterialTheme.typography.bodySmall)
                }
            }
            // The button label is fixed; only the click action comes from the caller.
            CallToAction(true, onUnlockClick, stringResource(R.string.paywall_learn_more_pro))
        }
    }
}
