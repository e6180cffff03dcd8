package com.example.compose.jetsurvey.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Storage
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import com.example.compose.jetsurvey.R

internal class SettingsScreenKtSettingsScreen2113 internal constructor(
    internal val openDatabasesSettings: () -> Unit,
) : Function3<LazyItemScope, Composer, Int, Unit> {

    public override fun invoke(item: LazyItemScope, composer: Composer, changed: Int) {
        if ((changed and 0x11) == 16 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(
                        -1920734435,
                        changed,
                        -1,
                        "com.example.compose.jetsurvey.settings.SettingsScreen.<anonymous>.<anonymous>.<anonymous>.<anonymous> (SettingsScreen.kt:122)",
                )
            }
            // This row reads no UI state, so it renders whatever the state is.
            val storage: ImageVector = Icons.Filled.Storage
            val title = stringResource(R.string.settings_databases, composer, 0)
            val subtitle = stringResource(
                    R.string.settings_databases_hint,
                    composer,
                    0,
            )
            // The click handler is rebuilt only when openDatabasesSettings changes. Otherwise each
            // recomposition hands SettingsItem the same lambda instance.
            composer.startReplaceGroup(-1572254263)
            val callbackChanged = composer.changed(openDatabasesSettings)
            // Copying to a local makes the lambda capture the callback itself rather than this
            // object.
            val openDatabases = openDatabasesSettings
            var remembered = composer.rememberedValue()
            if (callbackChanged || remembered === Composer.Empty) {
                remembered = { openDatabases() }
                composer.updateRememberedValue(remembered)
            }
            @Suppress("UNCHECKED_CAST")
            val onClick = remembered as () -> Unit
            composer.endReplaceGroup()
            SettingsItem(storage, title, subtitle, onClick, composer, 0, 0)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}
