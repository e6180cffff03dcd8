package com.example.compose.jetsurvey.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.TextFields
import androidx.compose.runtime.Composer
import androidx.compose.runtime.State
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import com.example.compose.jetsurvey.R

internal class SettingsScreenKtSettingsScreen2114 internal constructor(
    internal val state: State<SettingsViewModel.SettingsUiState>,
    internal val toggleSeparateTitleAndBody: () -> Unit,
) : Function3<LazyItemScope, Composer, Int, Unit> {

    public override fun invoke(item: LazyItemScope, composer: Composer, changed: Int) {
        if ((changed and 0x11) == 16 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(
                        -1056964321,
                        changed,
                        -1,
                        "com.example.compose.jetsurvey.settings.SettingsScreen.<anonymous>.<anonymous>.<anonymous>.<anonymous> (SettingsScreen.kt:135)",
                )
            }
            // Only Success renders this toggle. Any other state throws
            // NoWhenBranchMatchedException.
            val value = state.value
            if (value !is SettingsViewModel.SettingsUiState.Success) {
                throw NoWhenBranchMatchedException()
            }
            val textFields: ImageVector = Icons.Filled.TextFields
            val title = stringResource(
                    R.string.settings_separate_title_body,
                    composer,
                    0,
            )
            val subtitle = stringResource(
                    R.string.settings_separate_title_body_hint,
                    composer,
                    0,
            )
            // checked is read fresh from state on each composition and is not remembered, so the
            // switch always shows the current separateTitleAndBody.
            val checked = value.separateTitleAndBody
            composer.startReplaceGroup(-1572230867)
            // Only a change of toggleSeparateTitleAndBody rebuilds the handler. A change to
            // checked reuses the remembered one.
            val callbackChanged = composer.changed(toggleSeparateTitleAndBody)
            val toggle = toggleSeparateTitleAndBody
            var remembered = composer.rememberedValue()
            if (callbackChanged || remembered === Composer.Empty) {
                // The new checked value is ignored; the callback flips the setting itself.
                remembered = { _: Boolean -> toggle() }
                composer.updateRememberedValue(remembered)
            }
            @Suppress("UNCHECKED_CAST")
            val onCheckedChange = remembered as (Boolean) -> Unit
            composer.endReplaceGroup()
            // A tap calls toggleSeparateTitleAndBody once. The switch shows the new value only
            // after state reports a changed separateTitleAndBody.
            SettingsToggleItem(textFields, title, subtitle, checked, onCheckedChange, composer, 0, 0)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}
