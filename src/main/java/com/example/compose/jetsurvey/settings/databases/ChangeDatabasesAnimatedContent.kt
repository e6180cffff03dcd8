/*
 * Draws the explanation text and the filled button that let the user start reconnecting databases.
 * Its member extension needs an AnimatedVisibilityScope receiver, so it can only be called inside
 * an AnimatedVisibility content block, which is how ChangeDatabasesItem calls it through with().
 */
package com.example.compose.jetsurvey.settings.databases

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.example.compose.jetsurvey.R
import com.example.compose.jetsurvey.helpers.views.CallToAction
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class ChangeDatabasesAnimatedContent(
    private val coroutineScope: CoroutineScope,
    private val connectNotionDatabases: () -> Unit
) {
    @Composable
    fun AnimatedVisibilityScope.invoke() {
        Column(modifier = Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(16.dp)) {
            // Only the text gets 20 dp of horizontal padding; the column and the button get no
            // padding here.
            Text(
                text = stringResource(R.string.settings_database_list_change_databases_explanation),
                modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.bodySmall
            )
            // Each click launches a new coroutine in the supplied scope, and that coroutine calls
            // connectNotionDatabases. Repeated clicks therefore make repeated calls, each running
            // on that scope's dispatcher.
            CallToAction(
                filled = true,
                onClick = { coroutineScope.launch { connectNotionDatabases() } },
                text = stringResource(R.string.settings_database_list_change_databases)
            )
        }
    }
}
