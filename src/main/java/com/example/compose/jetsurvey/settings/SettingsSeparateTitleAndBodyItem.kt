/*
 * Renders the settings row that switches whether titles and bodies are kept separate. It reads the
 * current setting from shared UI state and sends taps to a toggle callback. Callers invoke an
 * instance like a composable, passing the list item scope, and must compose it only while the
 * state is Success.
 */
package com.example.compose.jetsurvey.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.TextFields
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource
import com.example.compose.jetsurvey.R
import com.example.compose.jetsurvey.helpers.views.settings.SettingsToggleItem

/**
 * state is read on every composition, so the row follows each new Success value.
 * toggleSeparateTitleAndBody is the only path from this row back to whoever owns the setting.
 */
internal class SettingsSeparateTitleAndBodyItem internal constructor(
    internal val state: State<SettingsViewModel.SettingsUiState>,
    internal val toggleSeparateTitleAndBody: () -> Unit,
) {

    /**
     * The item scope matches the list item signature but is never read inside the body.
     */
    @Composable
    operator fun invoke(item: LazyItemScope) {
        // Only Success renders this toggle. Any other state throws
        // NoWhenBranchMatchedException.
        val value = state.value
        if (value !is SettingsViewModel.SettingsUiState.Success) {
            throw NoWhenBranchMatchedException()
        }
        // Title and hint are both looked up again from string resources on each composition, so
        // they follow the current locale.
        val title = stringResource(
                R.string.settings_separate_title_body,
        )
        val subtitle = stringResource(
                R.string.settings_separate_title_body_hint,
        )
        // checked is read fresh from state on each composition and is not remembered, so the
        // switch always shows the current separateTitleAndBody.
        val checked = value.separateTitleAndBody
        // Only a change of toggleSeparateTitleAndBody rebuilds the handler. A change to
        // checked reuses the remembered one.
        // The new checked value is ignored; the callback flips the setting itself.
        val onCheckedChange: (Boolean) -> Unit =
            remember(toggleSeparateTitleAndBody) { { _: Boolean -> toggleSeparateTitleAndBody() } }
        // A tap calls toggleSeparateTitleAndBody once. The switch shows the new value only
        // after state reports a changed separateTitleAndBody.
        SettingsToggleItem(Icons.Filled.TextFields, title, subtitle, checked, onCheckedChange)
    }
}
