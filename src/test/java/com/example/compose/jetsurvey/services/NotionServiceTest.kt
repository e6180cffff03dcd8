package com.example.compose.jetsurvey.services

import android.content.Intent
import android.net.Uri
import androidx.datastore.preferences.core.Preferences
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.compose.jetsurvey.InstantNotionApplication
import keystore.AndroidKeyStoreStandIn
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import notionstandin.NotionStandIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

/** NotionService as AppDataContainer builds it, against the local Notion + backend stand-in. */
@RunWith(AndroidJUnit4::class)
class NotionServiceTest {
    private val app: InstantNotionApplication = ApplicationProvider.getApplicationContext()
    private lateinit var notion: NotionStandIn
    private val container get() = app.container
    private val service get() = container.notionService

    @Before fun setUp() {
        AndroidKeyStoreStandIn.install()
        notion = NotionStandIn.start()
    }

    @After fun tearDown() = notion.stop()

    /** connect: the URI of the authorize prompt the app launches. */
    private fun prompt(): String {
        service.authorizeWithNotion(app)
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        return intent.data.toString()
    }

    /** Plays the browser on the prompt; returns where it is sent back to. */
    private fun authorize() = notion.authorize(prompt())

    private fun redirect(uri: String) = runBlocking { service.handleNotionRedirect(Uri.parse(uri)) }
    private fun pref(key: Preferences.Key<String>) = runBlocking { container.preferencesService.getFirstPreference(key, "") }
    private fun save(db: String, note: String, column: String, tags: List<String>) =
        runBlocking { service.handleUserNoteSave(db, note, column, tags) }
    private fun stored(content: String) = runBlocking { container.notesRepository.getAllItemsStream().first() }.single { it.content == content }
    private fun text(json: com.google.gson.JsonElement) = json.asJsonArray[0].asJsonObject["text"].asJsonObject["content"].asString

    @Test fun connectThenRedirectWithCodeStoresTokenAndDatabases() {
        val prompt = Uri.parse(prompt())
        assertEquals("${notion.baseUrl}/v1/oauth/authorize", prompt.toString().substringBefore('?'))
        assertEquals("${notion.baseUrl}/redirectv2", prompt.getQueryParameter("redirect_uri"))
        redirect(notion.authorize(prompt.toString()))

        val state = service.authState.value
        assertEquals(NotionAuthState.AUTHENTICATEDWITHDATABASES, state.authState)
        assertTrue(state.hasToken)
        assertTrue(pref(PreferenceDataStoreConstants.token_preferences_key).startsWith("ntn_"))
        assertEquals("Penguin Workspace", pref(PreferenceDataStoreConstants.workspace_name_preferences_key))
        assertEquals(listOf("Journal", "Quick Notes"), container.databasesRepository.getAllItems().map { it.name }.sorted())
        val settings = runBlocking { container.databaseSettingsRepository.getAllItemsStream().first() }
        assertEquals(mapOf("db-notes" to "tags-prop", "db-journal" to "mood-prop"), settings.associate { it.databaseId to it.tagsColumn })
        assertEquals("db-notes", pref(PreferenceDataStoreConstants.LAST_ACTIVE_DATABASE_ID))
    }

    @Test fun workspaceWithPagesButNoDatabasesIsAuthenticatedWithoutDatabases() {
        notion.stop()
        notion = NotionStandIn.start("""{"workspace":{"id":"ws-2","name":"Empty","botId":"bot-2"},"databases":[],"pages":[{"id":"p-1","title":"Home"}]}""")
        redirect(authorize())
        assertEquals(NotionAuthState.AUTHENTICATEDWITHOUTDATABASES, service.authState.value.authState)
        assertEquals(SharedPagesCountState(0, true), service.sharedPagesCount.value)
    }

    @Test fun savedNoteBecomesAPageWithTitleBodyAndTags() {
        redirect(authorize())
        val multi = save("db-notes", "Buy milk\nat the corner shop", "tags-prop", listOf("opt-idea", "opt-work")) as NoteSaveResult.SentToNotion
        val single = save("db-journal", "Sunny day", "mood-prop", listOf("opt-happy", "opt-sad")) as NoteSaveResult.SentToNotion

        val (first, second) = notion.createdPages()
        assertEquals("db-notes", first["parent"].asJsonObject["database_id"].asString)
        assertEquals("Buy milk", text(first["properties"].asJsonObject["title"].asJsonObject["title"]))
        assertEquals(listOf("Idea", "Work"), first["properties"].asJsonObject["tags-prop"].asJsonObject["multi_select"].asJsonArray.map { it.asJsonObject["name"].asString })
        assertEquals("at the corner shop", text(first["children"].asJsonArray[0].asJsonObject["paragraph"].asJsonObject["text"]))
        assertEquals("Sunny day", text(second["properties"].asJsonObject["title"].asJsonObject["title"]))
        assertEquals("Happy", second["properties"].asJsonObject["mood-prop"].asJsonObject["select"].asJsonObject["name"].asString)
        assertEquals(0, second["children"].asJsonArray.size())

        val note = stored("Buy milk\nat the corner shop")
        assertEquals(listOf(first["id"].asString, first["url"].asString), listOf(multi.pageId, multi.pageUrl))
        assertEquals(listOf(multi.pageId, multi.pageUrl), listOf(note.notionPageId, note.notionUrl))
        assertEquals(single.pageId, stored("Sunny day").notionPageId)
    }

    @Test fun noteSavedWhileOfflineStaysPendingAndTheQueueUploadsIt() {
        redirect(authorize())
        notion.goOffline()
        val result = save("db-notes", "Offline thought", "tags-prop", listOf("opt-todo"))
        assertEquals(NoteSaveError.OtherError, (result as NoteSaveResult.ShouldBeRetried).reason)
        assertNull(stored("Offline thought").uploadedDate)
        assertEquals(listOf("Offline thought"), runBlocking { container.notesRepository.getNotUploadedNotes() }.map { it.content })

        notion.goOnline()
        runBlocking { service.processNotesQueue() }
        val page = notion.createdPages().single()
        assertEquals("Offline thought", text(page["properties"].asJsonObject["title"].asJsonObject["title"]))
        assertEquals(page["id"].asString, stored("Offline thought").notionPageId)
        assertTrue(runBlocking { container.notesRepository.getNotUploadedNotes() }.isEmpty())
    }

    @Test fun errorsMapToAuthErrorTypesAndNoteSaveErrors() {
        fun assertError(type: NotionAuthErrorType) = service.authState.value.let {
            assertEquals(NotionAuthState.ERROR, it.authState)
            assertEquals(type, it.errorType)
        }
        notion.denyAuthorization = true
        redirect(authorize())
        assertError(NotionAuthErrorType.NOTION_ERROR)
        notion.denyAuthorization = false
        redirect("${notion.baseUrl}/redirectv2")
        assertError(NotionAuthErrorType.EMPTY_CODE)
        val used = authorize()
        redirect(used)
        redirect(used)
        assertError(NotionAuthErrorType.CODE_REVOKED)

        // A server that doesn't know the stored token answers 401.
        notion.stop()
        notion = NotionStandIn.start()
        val result = save("db-notes", "Unauthorized", "tags-prop", emptyList())
        assertEquals(NoteSaveError.Auth401, (result as NoteSaveResult.ShouldBeRetried).reason)
    }
}
