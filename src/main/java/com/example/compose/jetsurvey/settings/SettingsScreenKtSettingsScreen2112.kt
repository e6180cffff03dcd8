package com.example.compose.jetsurvey.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.State
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.res.stringResource
import com.example.compose.jetsurvey.R

internal class SettingsScreenKtSettingsScreen2112 internal constructor(
    internal val state: State<SettingsViewModel.SettingsUiState>,
) : Function3<LazyItemScope, Composer, Int, Unit> {

    public override fun invoke(item: LazyItemScope, composer: Composer, changed: Int) {
        if ((changed and 0x11) == 16 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(
                        -205135844,
                        changed,
                        -1,
                        "com.example.compose.jetsurvey.settings.SettingsScreen.<anonymous>.<anonymous>.<anonymous>.<anonymous> (SettingsScreen.kt:115)",
                )
            }
            // Only Success renders this header. Any other state throws
            // NoWhenBranchMatchedException.
            val value = state.value
            if (value !is SettingsViewModel.SettingsUiState.Success) {
                throw NoWhenBranchMatchedException()
            }
            // The header joins the localized workspace label, a colon and value.workspace. For
            // example, the label "Workspace" and workspace "Team" give "Workspace: Team".
            val subtitle = "${stringResource(R.string.settings_workspace, composer, 0)}: ${value.workspace}"
            // Defaults mask 2 leaves the second parameter at its default, and null fills its
            // position.
            SettingsSectionHeader(subtitle, null, composer, 0, 2)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}
