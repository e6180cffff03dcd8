/*
 * Drives NotionService, as the app's container builds it, against a local NotionStandIn server:
 * the OAuth prompt, redirect handling, note uploads, the offline queue and start-up behaviour.
 * Before each test, AndroidKeyStoreStandIn is installed and a new server is started, and after
 * each test the server is stopped. Helpers call the service on Dispatchers.IO and read results
 * back from preferences, the Room repositories and the pages the server recorded. restart builds a
 * second NotionService on the same repositories to act as a new start of the app, and waitUntil
 * polls for work that service does in the background.
 */
package com.example.compose.jetsurvey.services

import android.content.ContextWrapper
import android.content.Intent
import android.net.Uri
import androidx.datastore.preferences.core.Preferences
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.google.gson.JsonElement
import com.example.compose.jetsurvey.InstantNotionApplication
import com.example.compose.jetsurvey.storage.models.databases.DatabaseDb
import com.example.compose.jetsurvey.storage.models.databases.DatabaseProperty
import com.example.compose.jetsurvey.storage.models.databases.DatabasePropertyType
import keystore.AndroidKeyStoreStandIn
import kotlinx.coroutines.Dispatchers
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

/** NotionService as AppDataContainer builds it, against the local Notion + backend stand-in. */
@RunWith(AndroidJUnit4::class)
class NotionServiceTest {
    /**
     * The application Robolectric provides; its container holds the services under test.
     */
    private val app: InstantNotionApplication = ApplicationProvider.getApplicationContext()
    private lateinit var notion: NotionStandIn
    /**
     * These are getters rather than stored values, so each use reads whatever container the
     * application holds at that moment.
     */
    private val container get() = app.container
    private val service get() = container.notionService

    @Before fun setUp() {
        AndroidKeyStoreStandIn.install()
        notion = NotionStandIn.start()
    }

    @After fun tearDown() = notion.stop()

    /** connect: the URI of the authorize prompt the app launches (from an activity, as the screens do). */
    private fun prompt(): String {
        // The overridden startActivity records the intent the service launches instead of opening
        // it.
        var launched: Intent? = null
        service.authorizeWithNotion(object : ContextWrapper(app) {
            override fun startActivity(intent: Intent) { launched = intent }
        })
        // The !! fails the test if authorizeWithNotion launched nothing.
        assertEquals(Intent.ACTION_VIEW, launched!!.action)
        return launched!!.data.toString()
    }

    /** Plays the browser on the prompt; returns where it is sent back to. */
    private fun authorize() = notion.authorize(prompt())

    /** Off the main thread, as MainActivity and the view models call the service. */
    private fun <T> io(block: suspend () -> T) = runBlocking(Dispatchers.IO) { block() }
    private fun redirect(uri: String) = io { service.handleNotionRedirect(Uri.parse(uri)) }
    private fun pref(key: Preferences.Key<String>) = io { container.preferencesService.getFirstPreference(key, "") }
    private fun save(db: String, note: String, column: String, tags: List<String>) =
        io { service.handleUserNoteSave(db, note, column, tags) }
    /**
     * single fails when no note, or more than one note, has this content, so every test saves
     * distinct note text.
     */
    private fun stored(content: String) = io { container.notesRepository.getAllItemsStream().first() }.single { it.content == content }
    /** The page the stand-in stored with this title (notes left pending by other tests may be uploaded too). */
    private fun page(title: String) = notion.createdPages().single { text(it["properties"].asJsonObject["title"].asJsonObject["title"]) == title }
    /**
     * Reads the content of the first rich-text element, the shape Notion uses for both titles and
     * paragraph text.
     */
    private fun text(json: JsonElement) = json.asJsonArray[0].asJsonObject["text"].asJsonObject["content"].asString
    /** The service as a new start of the app builds it, on what the earlier start left. */
    private fun restart() = NotionService(container.databasesRepository, container.preferencesService, container.notesRepository,
        container.analyticsService, container.databaseSettingsRepository, container.userCreatedTagsRepository, container.subscriptionService, app)
    /**
     * Polls every 100 ms and fails with "timed out" once the deadline passes; for example, 15_000
     * allows about 150 checks.
     */
    private fun waitUntil(timeoutMillis: Long, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMillis
        while (!condition()) { assertTrue("timed out", System.currentTimeMillis() < end); Thread.sleep(100) }
    }

    @Test fun connectThenRedirectWithCodeStoresTokenAndDatabases() {
        val prompt = Uri.parse(prompt())
        // The prompt goes to the server's authorize endpoint and names /redirectv2 on the same
        // base URL as the return address.
        assertEquals("${notion.baseUrl}/v1/oauth/authorize", prompt.toString().substringBefore('?'))
        assertEquals("${notion.baseUrl}/redirectv2", prompt.getQueryParameter("redirect_uri"))
        // notion.authorize plays the user's consent and returns the redirect that carries the
        // code.
        redirect(notion.authorize(prompt.toString()))

        val state = service.authState.value
        assertEquals(NotionAuthState.AUTHENTICATEDWITHDATABASES, state.authState)
        assertTrue(state.hasToken)
        assertTrue(pref(PreferenceDataStoreConstants.token_preferences_key).startsWith("ntn_"))
        assertEquals("Penguin Workspace", pref(PreferenceDataStoreConstants.workspace_name_preferences_key))
        assertEquals(listOf("Journal", "Quick Notes"), io { container.databasesRepository.getAllItems() }.map { it.name }.sorted())
        val settings = io { container.databaseSettingsRepository.getAllItemsStream().first() }
        // The download gives each database a settings row with a tags column chosen automatically:
        // tags-prop for db-notes and mood-prop for db-journal.
        assertEquals(mapOf("db-notes" to "tags-prop", "db-journal" to "mood-prop"), settings.associate { it.databaseId to it.tagsColumn })
        assertEquals("db-notes", pref(PreferenceDataStoreConstants.LAST_ACTIVE_DATABASE_ID))
    }

    @Test fun workspaceWithPagesButNoDatabasesIsAuthenticatedWithoutDatabases() {
        notion.stop()
        // The server restarts with a workspace that shares one page and no databases.
        notion = NotionStandIn.start("""{"workspace":{"id":"ws-2","name":"Empty","botId":"bot-2"},"databases":[],"pages":[{"id":"p-1","title":"Home"}]}""")
        redirect(authorize())
        assertEquals(NotionAuthState.AUTHENTICATEDWITHOUTDATABASES, service.authState.value.authState)
        assertEquals(SharedPagesCountState(0, true), service.sharedPagesCount.value)
    }

    @Test fun savedNoteBecomesAPageWithTitleBodyAndTags() {
        redirect(authorize())
        // The casts fail the test unless both saves reach Notion immediately.
        val multi = save("db-notes", "Buy milk\nat the corner shop", "tags-prop", listOf("opt-idea", "opt-work")) as NoteSaveResult.SentToNotion
        val single = save("db-journal", "Sunny day", "mood-prop", listOf("opt-happy", "opt-sad")) as NoteSaveResult.SentToNotion

        // The note's first line becomes the page title and the rest becomes a paragraph child; a
        // one-line note gets no children.
        val (first, second) = listOf("Buy milk", "Sunny day").map { page(it) }
        assertEquals("db-notes", first["parent"].asJsonObject["database_id"].asString)
        // Option ids sent with the save come back as option names. The multi_select keeps both
        // ids, while db-journal's select column keeps only the first, Happy.
        assertEquals(listOf("Idea", "Work"), first["properties"].asJsonObject["tags-prop"].asJsonObject["multi_select"].asJsonArray.map { it.asJsonObject["name"].asString })
        assertEquals("at the corner shop", text(first["children"].asJsonArray[0].asJsonObject["paragraph"].asJsonObject["text"]))
        assertEquals("Happy", second["properties"].asJsonObject["mood-prop"].asJsonObject["select"].asJsonObject["name"].asString)
        assertEquals(0, second["children"].asJsonArray.size())

        val note = stored("Buy milk\nat the corner shop")
        // The save result, the stored note and the created page all agree on the page id and URL.
        assertEquals(listOf(first["id"].asString, first["url"].asString), listOf(multi.pageId, multi.pageUrl))
        assertEquals(listOf(multi.pageId, multi.pageUrl), listOf(note.notionPageId, note.notionUrl))
        assertEquals(single.pageId, stored("Sunny day").notionPageId)
    }

    @Test fun noteSavedWhileOfflineStaysPendingAndTheQueueUploadsIt() {
        redirect(authorize())
        notion.goOffline()
        // The note is still stored locally, and the result asks for a retry with OtherError.
        val result = save("db-notes", "Offline thought", "tags-prop", listOf("opt-todo"))
        assertEquals(NoteSaveError.OtherError, (result as NoteSaveResult.ShouldBeRetried).reason)
        // A null uploadedDate and presence in getNotUploadedNotes both mark the note as still
        // pending.
        assertNull(stored("Offline thought").uploadedDate)
        assertTrue(io { container.notesRepository.getNotUploadedNotes() }.any { it.content == "Offline thought" })

        notion.goOnline()
        // processNotesQueue is called directly here rather than waited for.
        io { service.processNotesQueue() }
        val page = page("Offline thought")
        assertEquals(page["id"].asString, stored("Offline thought").notionPageId)
        assertTrue(io { container.notesRepository.getNotUploadedNotes() }.none { it.content == "Offline thought" })
    }

    @Test fun errorsMapToAuthErrorTypesAndNoteSaveErrors() {
        fun assertError(type: NotionAuthErrorType) = service.authState.value.let {
            assertEquals(NotionAuthState.ERROR, it.authState)
            assertEquals(type, it.errorType)
        }
        // Each redirect below sets authState to ERROR, each with its own error type.
        notion.denyAuthorization = true
        redirect(authorize())
        assertError(NotionAuthErrorType.NOTION_ERROR)
        notion.denyAuthorization = false
        // A redirect without any query parameters yields EMPTY_CODE.
        redirect("${notion.baseUrl}/redirectv2")
        assertError(NotionAuthErrorType.EMPTY_CODE)
        // A code from an authorization this app didn't start is not exchanged.
        redirect(authorize().replace(Regex("state=[^&]*"), "state=foreign"))
        assertError(NotionAuthErrorType.BAD_REQUEST)
        // The rejected state leaves no token stored.
        assertEquals("", pref(PreferenceDataStoreConstants.token_preferences_key))
        // The same redirect is handled twice, and exchanging the already used code the second time
        // yields CODE_REVOKED.
        val used = authorize()
        redirect(used)
        redirect(used)
        assertError(NotionAuthErrorType.CODE_REVOKED)

        // A server that doesn't know the stored token answers 401.
        notion.stop()
        notion = NotionStandIn.start()
        val result = save("db-notes", "Unauthorized", "tags-prop", emptyList())
        // The 401 comes back as a retryable result with Auth401 as its reason.
        assertEquals(NoteSaveError.Auth401, (result as NoteSaveResult.ShouldBeRetried).reason)
    }

    @Test fun startWithTokenButNoLocalDatabasesTakesThemFromTheDownload() {
        redirect(authorize())
        // Only the local databases are removed while the token stays, so the restarted service has
        // to download them again.
        io { container.databasesRepository.deleteItemsByIds(listOf("db-notes", "db-journal")) }
        val restarted = restart()
        // Both flags are awaited because the restarted service sets them in the background.
        waitUntil(15_000) { restarted.hasDatabases.value && restarted.authState.value.authState == NotionAuthState.AUTHENTICATEDWITHDATABASES }
    }

    @Test fun startWhileOfflineStillUploadsTheQueueOnceOnline() {
        // What an earlier run left: a token, a database and a note that never got out (this service has no token: 401).
        val code = Uri.parse(authorize()).getQueryParameter("code")!!
        // The cast to NotionService is needed to call requestTokenExchange. The token is stored
        // directly, so the container's service, which handled no redirect, stays without one.
        val token = (io { (service as NotionService).requestTokenExchange(code) } as ExchangeResult.Success).response.access_token
        io { container.preferencesService.putPreference(PreferenceDataStoreConstants.token_preferences_key, token) }
        io { container.databasesRepository.upsertItems(listOf(DatabaseDb("db-notes", "Quick Notes", listOf(DatabaseProperty("title", "Name", DatabasePropertyType.TITLE, null))))) }
        // An empty tags column and no tags, so the save needs only the stored database's title
        // property.
        save("db-notes", "Written before the restart", "", emptyList())
        notion.goOffline()
        restart()
        Thread.sleep(2_000) // the start's download fails meanwhile
        notion.goOnline()
        // The page must appear within 45 s with no further call from the test, so the restarted
        // service has to try again on its own once the server is back.
        waitUntil(45_000) { runCatching { page("Written before the restart") }.isSuccess }
    }

    @Test fun uncaughtExceptionsStillReachTheHandlerTheServiceFound() {
        val reached = mutableListOf<Throwable>()
        // The handler is set before restart, so the new service finds this handler and has to pass
        // crashes on to it.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> reached += e }
        restart()
        val crash = IllegalStateException("crash")
        // A crash on a plain thread must reach the test's handler exactly once, which the
        // single-element list checks.
        Thread { throw crash }.apply { start(); join() }
        assertEquals(listOf(crash), reached)
    }
}
