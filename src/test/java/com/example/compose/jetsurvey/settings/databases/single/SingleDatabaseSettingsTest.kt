package com.example.compose.jetsurvey.settings.databases.single

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.lifecycle.SavedStateHandle
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.compose.jetsurvey.MainActivity
import com.example.compose.jetsurvey.settings.databases.SignedInApp
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class SingleDatabaseSettingsTest {
    private val signedIn = SignedInApp()
    private val composeRule = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(signedIn).around(composeRule)

    private fun waitFor(vararg texts: String) = composeRule.waitUntil(10_000) {
        texts.all { composeRule.onAllNodesWithText(it).fetchSemanticsNodes().isNotEmpty() }
    }

    @Test
    fun tagsColumnChoiceIsStoredAndTheNoteScreenTagsFollowIt() {
        val container = signedIn.app.container
        // The note screen shows the tags of Quick Notes' default tags column (Tags).
        waitFor("Idea", "Todo", "Work")
        val viewModel = SingleDatabaseViewModel(
            SavedStateHandle(mapOf("databaseId" to "db-notes")),
            container.databasesRepository, container.databaseSettingsRepository, container.preferencesService
        )
        val state = runBlocking { viewModel.uiState.filterNotNull().first() }
        // Only select and multi-select columns are offered; the stored one is selected.
        assertEquals(listOf("Tags", "Status"), state.selectableTagsProperties.map { it.name })
        assertEquals("tags-prop", state.selectedTagsProperty?.id)
        assertEquals("Quick Notes", state.databaseName)

        runBlocking { viewModel.onPropertySelected("status-prop") }
        assertEquals("status-prop", runBlocking { container.databaseSettingsRepository.getItemStream("db-notes").first()?.tagsColumn })
        // The note screen now offers the Status options.
        waitFor("Open", "Done")
    }
}
