/*
 * Renders a section header that names the current workspace, taken from shared UI state that must
 * already be Success.
 */
package com.example.compose.jetsurvey.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.res.stringResource
import com.example.compose.jetsurvey.R
import com.example.compose.jetsurvey.helpers.views.settings.SettingsSectionHeader

/**
 * state is read during composition, so a new workspace value in a later Success state redraws the
 * header.
 */
internal class SettingsWorkspaceHeader internal constructor(
    internal val state: State<SettingsViewModel.SettingsUiState>,
) {

    @Composable
    operator fun invoke(item: LazyItemScope) {
        // Only Success renders this header. Any other state throws
        // NoWhenBranchMatchedException.
        val value = state.value
        if (value !is SettingsViewModel.SettingsUiState.Success) {
            throw NoWhenBranchMatchedException()
        }
        // The header joins the localized workspace label, a colon and value.workspace. For
        // example, the label "Workspace" and workspace "Team" give "Workspace: Team".
        val subtitle = "${stringResource(R.string.settings_workspace)}: ${value.workspace}"
        // The combined text goes in as the header title, so it looks like every other section
        // header.
        SettingsSectionHeader(subtitle)
    }
}
