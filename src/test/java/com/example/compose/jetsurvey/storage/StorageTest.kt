/*
 * Exercises the app's storage through its real container on Robolectric. It covers the notes
 * repository's ordering, its count of notes saved today, its upload queue and deletion. It also
 * covers round trips of databases, per-database settings and user tags, the migration of a version
 * 1 database file, and the split of preferences between encrypted SharedPreferences and DataStore.
 * setUp must run before each test, because encrypted preferences need the in-memory
 * AndroidKeyStore provider and each test needs a fresh AppDatabase instance.
 */
package com.example.compose.jetsurvey.storage

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.compose.jetsurvey.InstantNotionApplication
import com.example.compose.jetsurvey.services.PreferenceDataStoreConstants
import com.example.compose.jetsurvey.storage.models.AppContainer
import com.example.compose.jetsurvey.storage.models.AppDatabase
import com.example.compose.jetsurvey.storage.models.databaseSettings.DatabaseSettingsDb
import com.example.compose.jetsurvey.storage.models.databases.DatabaseDb
import com.example.compose.jetsurvey.storage.models.databases.DatabaseProperty
import com.example.compose.jetsurvey.storage.models.databases.DatabasePropertyOption
import com.example.compose.jetsurvey.storage.models.databases.DatabasePropertyType
import com.example.compose.jetsurvey.storage.models.notes.NoteDb
import java.time.LocalDate
import java.time.ZoneId
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.jraf.klibnotion.model.color.Color
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith

/** The storage paths the app uses, through the app's own AppDataContainer on Robolectric. */
@RunWith(AndroidJUnit4::class)
class StorageTest {
    private val app: InstantNotionApplication = ApplicationProvider.getApplicationContext()
    private val container: AppContainer get() = app.container

    @Before
    fun setUp() {
        // Must come before anything touches encrypted preferences, since their master key is
        // generated through the provider registered under the AndroidKeyStore name.
        keystore.AndroidKeyStoreStandIn.install()
        // AppDatabase caches its instance process-wide; open this test's own file instead.
        AppDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.let {
            (it.get(null) as AppDatabase?)?.close()
            // Closing first releases the old connection, and nulling the static field makes the
            // next access build a new instance against the current file.
            it.set(null, null)
        }
    }

    /**
     * Builds a Quick Notes note in which only the id, the saved date and the content ("text <id>")
     * vary. The remaining NoteDb fields keep their defaults, and the test relies on that for every
     * note to start out not uploaded.
     */
    private fun note(id: String, saved: Date) =
        NoteDb(id, "Penguin Workspace", "ws-1", "bot-1", "", null, "", saved, "Quick Notes", "db-notes", "text $id")

    @Test
    fun notesAreListedNewestFirstCountedTodayQueuedUntilUploadedAndDeleted() = runBlocking(Dispatchers.IO) {
        val repo = container.notesRepository
        val zone = ZoneId.systemDefault()
        // Local midnight at the start of tomorrow, which is exactly the first instant outside
        // today, so this note must not be counted.
        val tomorrow = Date.from(LocalDate.now(zone).plusDays(1).atStartOfDay(zone).toInstant())
        // Two days back is 2 × 86,400,000 = 172,800,000 ms before now, well before today's
        // midnight.
        val old = note("old", Date(System.currentTimeMillis() - 86_400_000L * 2))
        val now = note("now", Date())
        val next = note("next", tomorrow)
        listOf(old, now, next).forEach { repo.upsertItem(it) }

        // Newest saved date first: next (tomorrow) comes before now, and now comes before old (two
        // days ago).
        assertEquals(listOf("next", "now", "old"), repo.getAllItemsStream().first().map { it.id })
        // Today runs from local midnight up to, not including, the next midnight.
        assertEquals(1, repo.getNotesCountSavedToday())
        // Only now falls in today's half-open range; next sits on its upper bound and old lies
        // before it.
        assertEquals(setOf("old", "now", "next"), repo.getNotUploadedNotes().map { it.id }.toSet())

        // Marking now as uploaded removes it from the queue while storing the upload date, page id
        // and URL on the same row.
        repo.markAsUploadedWithNotionInfo("now", Date(), "page-1", "https://notion.example/page-1")
        assertEquals(setOf("old", "next"), repo.getNotUploadedNotes().map { it.id }.toSet())
        val uploaded = repo.getItemStream("now").first()!!
        assertEquals("page-1", uploaded.notionPageId)
        assertEquals("https://notion.example/page-1", uploaded.notionUrl)

        // deleteItem takes the entity itself; the rows left keep their newest-first order.
        repo.deleteItem(old)
        assertEquals(listOf("next", "now"), repo.getAllItemsStream().first().map { it.id })
    }

    @Test
    fun databasesTagsColumnsAndUserTagsRoundTrip() = runBlocking(Dispatchers.IO) {
        val tags = DatabaseProperty("tags-prop", "Tags", DatabasePropertyType.MULTISELECT,
            listOf(DatabasePropertyOption("opt-idea", "Idea", Color.PURPLE), DatabasePropertyOption("opt-todo", "Todo", Color.RED)))
        val notes = DatabaseDb("db-notes", "Quick Notes", listOf(DatabaseProperty("title", "Name", DatabasePropertyType.TITLE, null), tags))
        val journal = DatabaseDb("db-journal", "Journal", emptyList())
        val databases = container.databasesRepository
        databases.upsertItems(listOf(notes, journal))
        // A second upsert with the same id replaces that row instead of adding one, so only the
        // renamed copy remains.
        databases.upsertItems(listOf(notes.copy(name = "Notes")))
        assertEquals(listOf(journal, notes.copy(name = "Notes")), databases.getAllItems().toList())
        assertEquals(Color.RED, databases.getItemStream("db-notes").first()!!.properties[1].options!![1].color)
        databases.deleteItemsByIds(listOf("db-notes"))
        assertEquals(listOf(journal), databases.getAllItemsStream().first())
        // Once deleted, the item stream emits null rather than a stale row.
        assertNull(databases.getItemStream("db-notes").first())

        val settings = container.databaseSettingsRepository
        settings.upsertItem(DatabaseSettingsDb("db-notes", "tags-prop"))
        assertEquals("tags-prop", settings.getItemStream("db-notes").first()!!.tagsColumn)
        // Same databaseId, so this replaces the tags-prop row; the list stream that follows must
        // hold only the status-prop row.
        settings.upsertItem(DatabaseSettingsDb("db-notes", "status-prop"))
        assertEquals(listOf(DatabaseSettingsDb("db-notes", "status-prop")), settings.getAllItemsStream().first())

        val userTags = container.userCreatedTagsRepository
        // createTag returns the tag as stored, so it can be compared whole with the query result.
        val tag = userTags.createTag("Urgent", "db-notes", "tags-prop", "bot-1")
        assertEquals(listOf(tag), userTags.getTagsForDatabaseAndProperty("db-notes", "tags-prop").first())
        // Tags are keyed by both database and property, so another column of the same database
        // sees none.
        assertTrue(userTags.getTagsForDatabaseAndProperty("db-notes", "status-prop").first().isEmpty())
    }

    @Test
    fun versionOneDatabaseFileIsMigratedKeepingNotes() = runBlocking(Dispatchers.IO) {
        // Same file name the app opens, so the container finds this old file instead of creating a
        // new one.
        val file = app.getDatabasePath("notes_database").apply { parentFile!!.mkdirs() }
        SQLiteDatabase.openOrCreateDatabase(file, null).use { db ->
            db.execSQL("CREATE TABLE `notes` (`id` TEXT NOT NULL, `workspaceName` TEXT NOT NULL, `workspaceId` TEXT NOT NULL, `botId` TEXT NOT NULL, `tagsIds` TEXT NOT NULL, `tagsColumnId` TEXT, `tags` TEXT NOT NULL, `savedDate` INTEGER NOT NULL, `databaseName` TEXT NOT NULL, `databaseId` TEXT NOT NULL, `content` TEXT NOT NULL, `uploadedDate` INTEGER, `notionUrl` TEXT, `notionPageId` TEXT, `failedUploadTries` INTEGER NOT NULL, PRIMARY KEY(`id`))")
            db.execSQL("CREATE TABLE `databases` (`id` TEXT NOT NULL, `name` TEXT NOT NULL, `properties` TEXT NOT NULL, PRIMARY KEY(`id`))")
            db.execSQL("CREATE TABLE `databaseSettings` (`databaseId` TEXT NOT NULL, `tagsColumn` TEXT NOT NULL, PRIMARY KEY(`databaseId`))")
            // Values follow the column order above; uploadedDate, notionUrl and notionPageId are
            // NULL, and failedUploadTries is 0.
            db.execSQL("INSERT INTO notes VALUES ('kept', 'W', 'ws-1', 'bot-1', '', NULL, '', 1000, 'Quick Notes', 'db-notes', 'old note', NULL, NULL, NULL, 0)")
            // Room reads the SQLite user_version to pick the migrations it runs, so this marks the
            // file as version 1.
            db.version = 1
        }

        assertEquals(listOf("kept"), container.notesRepository.getAllItemsStream().first().map { it.id })
        // The version 1 schema above has no user-created tags table, so storing a tag and reading
        // it back shows that the migration added one.
        val tag = container.userCreatedTagsRepository.createTag("Idea", "db-notes", "tags-prop", "bot-1")
        assertEquals(listOf(tag), container.userCreatedTagsRepository.getAllTagsStream().first())
    }

    @Test
    fun tokenGoesToEncryptedPrefsFlagsToDataStoreAndBothAreCleared() = runBlocking(Dispatchers.IO) {
        val prefs = container.preferencesService
        val token = PreferenceDataStoreConstants.token_preferences_key
        val onboarded = PreferenceDataStoreConstants.did_finish_onboarding_key
        prefs.putPreference(token, "secret-token-123")
        prefs.putPreference(onboarded, true)

        // The one-shot read and the stream read must both return the stored token.
        assertEquals("secret-token-123", prefs.getFirstPreference(token, ""))
        assertEquals("secret-token-123", prefs.getPreference(token, "").first())
        assertTrue(prefs.getPreference(onboarded, false).first())
        // The token sits only encrypted in the secure SharedPreferences file.
        val secureFile = app.getSharedPreferences("secure_preferences", Context.MODE_PRIVATE).all
        // A non-empty file shows that the token was written to the encrypted store.
        assertTrue(secureFile.isNotEmpty())
        // No raw value in the file may contain the token in plain text.
        assertFalse(secureFile.values.any { it.toString().contains("secret-token-123") })

        prefs.clearAllPreference()
        assertEquals("", prefs.getFirstPreference(token, ""))
        // After clearing, both stores return their defaults again.
        assertFalse(prefs.getFirstPreference(onboarded, false))
    }
}
