/*
 * Contract for the Notion integration: starting authorization, handling the redirect URI,
 * refreshing databases, processing a notes queue and saving notes. It also exposes the client and
 * observable state for auth, shared page count and whether databases exist.
 */
package com.example.compose.jetsurvey.services

import android.content.Context
import android.net.Uri
import kotlinx.coroutines.flow.StateFlow
import org.jraf.klibnotion.client.NotionClient

interface INotionService {
    suspend fun handleNotionRedirect(url: Uri)
    fun authorizeWithNotion(context: Context)
    suspend fun refreshDatabasesFromNotion()
    suspend fun processNotesQueue()
    /**
     * Takes the target database, the note text, the tags column id and the chosen tag ids, and
     * reports the outcome as a NoteSaveResult.
     */
    suspend fun handleUserNoteSave(
        databaseId: String,
        note: String,
        tagsColumnId: String,
        selectedTagIds: List<String>
    ): NoteSaveResult

    // Exposes the NotionClient
    val client: NotionClient

    // State observation
    val authState: StateFlow<UserAuthState>
    val sharedPagesCount: StateFlow<SharedPagesCountState?>
    val hasDatabases: StateFlow<Boolean>
}
