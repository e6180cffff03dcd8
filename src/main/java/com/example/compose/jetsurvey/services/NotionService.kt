/*
 * Links the app to a Notion workspace. It restores sign-in state from preferences while the object
 * is built, runs the OAuth browser round trip, mirrors the workspace's databases into a local
 * repository, and uploads notes as pages in those databases. Construction reads the stored token
 * into the shared Authentication object, publishes a UserAuthState, and then starts a background
 * loop that downloads databases and drains the notes queue. Both user saves and the queue go
 * through uploadToNotion, and a shared list of note ids under a mutex keeps one note from being
 * uploaded twice at once. Each successful upload starts a database refresh, and a second mutex
 * serializes those refreshes.
 */
package com.example.compose.jetsurvey.services

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.security.KeyStoreException
import com.example.compose.jetsurvey.R
import com.example.compose.jetsurvey.constants.AppConstants
import com.example.compose.jetsurvey.helpers.getAndroidLogger
import com.example.compose.jetsurvey.helpers.severe
import com.example.compose.jetsurvey.storage.models.databaseSettings.DatabaseSettingsDb
import com.example.compose.jetsurvey.storage.models.databaseSettings.IDatabaseSettingsRepository
import com.example.compose.jetsurvey.storage.models.databases.DatabaseDb
import com.example.compose.jetsurvey.storage.models.databases.DatabaseProperty
import com.example.compose.jetsurvey.storage.models.databases.DatabasePropertyOption
import com.example.compose.jetsurvey.storage.models.databases.DatabasePropertyType
import com.example.compose.jetsurvey.storage.models.databases.IDatabasesRepository
import com.example.compose.jetsurvey.storage.models.notes.INotesRepository
import com.example.compose.jetsurvey.storage.models.notes.NoteDb
import com.example.compose.jetsurvey.storage.models.userCreatedTags.IUserCreatedTagsRepository
import java.security.SecureRandom
import java.security.UnrecoverableKeyException
import java.util.Date
import java.util.Locale
import java.util.UUID
import javax.crypto.BadPaddingException
import javax.crypto.IllegalBlockSizeException
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.jraf.klibnotion.client.Authentication
import org.jraf.klibnotion.client.ClientConfiguration
import org.jraf.klibnotion.client.HttpConfiguration
import org.jraf.klibnotion.client.HttpLoggingLevel
import org.jraf.klibnotion.client.NotionClient
import org.jraf.klibnotion.model.base.reference.DatabaseReference
import org.jraf.klibnotion.model.database.Database
import org.jraf.klibnotion.model.exceptions.NotionClientException
import org.jraf.klibnotion.model.exceptions.NotionClientRequestException
import org.jraf.klibnotion.model.oauth.OAuthCredentials
import org.jraf.klibnotion.model.pagination.ResultPage
import org.jraf.klibnotion.model.property.spec.MultiSelectPropertySpec
import org.jraf.klibnotion.model.property.spec.PropertySpec
import org.jraf.klibnotion.model.property.spec.SelectPropertySpec
import org.jraf.klibnotion.model.property.spec.TitlePropertySpec
import org.jraf.klibnotion.model.property.value.PropertyValueList

/**
 * The repositories and preferences passed in are the only persistent state. Every in-memory flag
 * below is rebuilt from them in init each time an instance is constructed.
 */
class NotionService(
    internal val databasesRepository: IDatabasesRepository,
    internal val preferencesService: IPreferencesService,
    private val notesRepository: INotesRepository,
    private val analyticsService: IAnalyticsService,
    private val databaseSettingsRepository: IDatabaseSettingsRepository,
    private val userCreatedTagsRepository: IUserCreatedTagsRepository,
    private val subscriptionService: ISubscriptionService,
    private val context: Context
) : INotionService {
    internal val logger = getAndroidLogger("NotionService")
    private val OAUTH_CLIENT_ID: String = "YOUR_NOTION_OAUTH_CLIENT_ID"
    /**
     * The getter reads the system property again on every access and falls back to the built-in
     * default when the property is unset.
     */
    internal val OUR_BACKEND: String get() = System.getProperty("instantnote.backend.url", "https://backend.example")
    /**
     * This is computed once, while the instance is being initialized, so changing the backend
     * property later does not change the redirect URI sent in authorization prompts.
     */
    private val OAUTH_REDIRECT_URI = "$OUR_BACKEND/redirectv2"
    /**
     * The client below is given this same instance. Every token change in this class is an
     * assignment to its accessToken, and refreshDatabasesFromNotion treats an empty token as
     * signed out.
     */
    private val authentication = Authentication()
    /**
     * This is the placeholder value until init runs. Init replaces it before the constructor
     * returns, either from preferences or with UNAUTHENTICATED or ERROR when init fails.
     */
    private val _authState = MutableStateFlow(
        UserAuthState(
            authState = NotionAuthState.UNAUTHENTICATED,
            hasToken = false,
            hasDownloadedDatabasesAtLeastOnce = false,
            didFinishOnboarding = false
        )
    )
    override val authState: StateFlow<UserAuthState> = _authState.asStateFlow()
    /**
     * The client is built on first use, with HTTP logging at INFO level.
     */
    override val client: NotionClient by lazy {
        NotionClient.newInstance(
            ClientConfiguration(
                authentication = authentication,
                httpConfiguration = HttpConfiguration(HttpLoggingLevel.INFO)
            )
        )
    }
    
    /**
     * Publishes a new auth state, logs each field as an old-to-new transition, and reports the
     * state to analytics together with the latest shared-pages counts. Those counts are 0 and
     * false while no refresh has completed. This method reads _sharedPagesCount, so it only works
     * because init is declared after that field and runs after it has been initialized.
     */
    private fun updateAuthState(newState: UserAuthState) {
        logger.info("Auth state changed: ${_authState.value.authState} -> ${newState.authState}, " +
                "hasToken: ${_authState.value.hasToken} -> ${newState.hasToken}, " +
                "hasDownloadedDatabasesAtLeastOnce: ${_authState.value.hasDownloadedDatabasesAtLeastOnce} -> " +
                "${newState.hasDownloadedDatabasesAtLeastOnce}, " +
                "didFinishOnboarding: ${_authState.value.didFinishOnboarding} -> ${newState.didFinishOnboarding}")
        // UserAuthState supports copy(), which makes it a data class. StateFlow skips values that
        // are equal to the current one, so collectors see nothing for an unchanged state, but the
        // analytics event below is still sent.
        _authState.value = newState
        
        // Track auth state change
        analyticsService.track(Service_AuthStateChanged(
            newState.authState,
            newState.hasToken,
            newState.hasDownloadedDatabasesAtLeastOnce,
            newState.didFinishOnboarding,
            _sharedPagesCount.value?.databasesCount ?: 0,
            _sharedPagesCount.value?.hasPages ?: false
        ))
    }

    /**
     * These credentials are used only to build the user prompt URI in authorizeWithNotion.
     */
    private val oAuthCredentials = OAuthCredentials(
        clientId = OAUTH_CLIENT_ID,
        clientSecret = "not_used",
        redirectUri = OAUTH_REDIRECT_URI,
    )

    /**
     * Catches and logs failures of coroutines launched in serviceScope that nothing else catches,
     * so they are not rethrown.
     */
    private val coroutineExceptionHandler = CoroutineExceptionHandler { _, throwable ->
        severe(logger, "Unhandled exception in service scope", throwable)
    }
    /**
     * Because of the SupervisorJob, a failed child such as the onboarding collector does not
     * cancel siblings like the sync loop. Nothing in this class cancels the scope.
     */
    private val serviceScope = CoroutineScope(SupervisorJob() + Dispatchers.IO + coroutineExceptionHandler)

    // State flows for database existence and shared pages
    private val _hasDatabases = MutableStateFlow(false)
    /**
     * Stays null until the first refreshDatabasesFromNotion finishes. After that it holds the
     * database count and whether any pages are shared.
     */
    private val _sharedPagesCount = MutableStateFlow<SharedPagesCountState?>(null)

    /**
     * Guards the list below. isNoteBeingProcessed and setNoteProcessing are the only code that
     * reads or writes the list, and both do it under this lock.
     */
    private val notesIdsBeingActivelyUploadedMutex = Mutex()
    /**
     * Ids of notes whose upload is in progress. Removal uses removeAll, so a duplicate id added by
     * two callers is cleared by a single removal.
     */
    private val notesIdsBeingActivelyUploaded = mutableListOf<String>()

    /**
     * Only refreshDatabasesIfNeeded takes this lock. Direct calls to refreshDatabasesFromNotion
     * from init and from the redirect handler are not serialized by it.
     */
    private val databaseRefreshMutex = Mutex()

    /**
     * Declared without an initializer and assigned once in init as a read-only view of
     * _hasDatabases.
     */
    override var hasDatabases: StateFlow<Boolean>

    /**
     * Assigned in init as a read-only view of _sharedPagesCount.
     */
    override var sharedPagesCount: StateFlow<SharedPagesCountState?>

    // Tracks background refresh state
    private var isRefreshingDatabases = false

    /**
     * Runs in this order: expose the flows, install the thread handler, restore state
     * synchronously, then start the background jobs. The jobs are launched inside the same try
     * block after runBlocking, so if restoring state throws, neither the onboarding collector nor
     * the sync loop is ever started.
     */
    init {
        // Initialize StateFlows
        hasDatabases = _hasDatabases.asStateFlow()
        // These flows are assigned before anything that reads hasDatabases, including the sync
        // loop below.
        sharedPagesCount = _sharedPagesCount.asStateFlow()
        
        // Add global exception handler that logs any uncaught exception, then hands it to the handler it replaces
        val previousUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler()
        // The new handler chains to the one it replaces, so the earlier crash handling still runs
        // after the log line. Each new instance adds one more layer of wrapping.
        Thread.setDefaultUncaughtExceptionHandler { thread, throwable ->
            logger.severe("Exception in thread ${thread.name}: $throwable")
            previousUncaughtExceptionHandler?.uncaughtException(thread, throwable)
        }
        
        // Initialize state from preferences synchronously
        try {
            // This blocks the constructing thread until the preference and repository reads below
            // finish. withContext moves the reads to IO, but the caller still waits for them.
            runBlocking {
                // An empty-string default means a missing token reads as an empty string, and that
                // is what hasToken tests.
                val token = withContext(Dispatchers.IO) {
                    preferencesService.getFirstPreference(
                        PreferenceDataStoreConstants.token_preferences_key,
                        ""
                    )
                }
                val didDownloadDatabases = withContext(Dispatchers.IO) {
                    preferencesService.getFirstPreference(
                        PreferenceDataStoreConstants.did_download_databases_for_current_token,
                        false
                    )
                }
                val didFinishOnboarding = withContext(Dispatchers.IO) {
                    didFinishOnboarding()
                }
                
                // Always default to unauthenticated if no token exists
                val hasToken = token.isNotEmpty()
                // The token is assigned even when it is empty. That makes
                // refreshDatabasesFromNotion return early until a real token is set.
                authentication.accessToken = token
                
                // If we have a token, set the appropriate state based on database download status
                // Otherwise default to UNAUTHENTICATED
                val authState = if (hasToken) {
                    // This first estimate trusts the stored download flag. When a token exists,
                    // the repository check below replaces it.
                    if (didDownloadDatabases) NotionAuthState.AUTHENTICATEDWITHDATABASES else NotionAuthState.AUTHENTICATEDWITHOUTDATABASES
                } else {
                    NotionAuthState.UNAUTHENTICATED
                }
                
                // Published right away so that collectors see a restored state even if the
                // repository read that follows throws.
                updateAuthState(UserAuthState(
                    authState = authState,
                    hasToken = hasToken,
                    hasDownloadedDatabasesAtLeastOnce = didDownloadDatabases,
                    didFinishOnboarding = didFinishOnboarding
                ))
                
                // Only continue with other initialization if we have a token
                if (hasToken) {
                    // Get initial database state
                    val allDatabases = withContext(Dispatchers.IO) {
                        // The repository contents override the stored flag. For example, if the
                        // flag is true but no databases are stored, the state becomes
                        // AUTHENTICATEDWITHOUTDATABASES with hasDownloadedDatabasesAtLeastOnce
                        // false.
                        databasesRepository.getAllItems()
                    }
                    _hasDatabases.value = allDatabases.isNotEmpty()
                    
                    if (allDatabases.isNotEmpty()) {
                        updateAuthState(UserAuthState(
                            authState = NotionAuthState.AUTHENTICATEDWITHDATABASES,
                            hasToken = hasToken,
                            hasDownloadedDatabasesAtLeastOnce = true,
                            didFinishOnboarding = didFinishOnboarding
                        ))
                    } else {
                        updateAuthState(UserAuthState(
                            authState = NotionAuthState.AUTHENTICATEDWITHOUTDATABASES,
                            hasToken = hasToken,
                            hasDownloadedDatabasesAtLeastOnce = false,
                            didFinishOnboarding = didFinishOnboarding
                        ))
                    }
                }
            }

            // Once onboarding finishes (its key is stored), the auth state carries it, so the next start opens the note screen
            serviceScope.launch {
                // Every emission of the onboarding key leads to a fresh didFinishOnboarding() read
                // rather than using the emitted value. The state is updated only when that result
                // differs from the published flag.
                preferencesService.getPreference(PreferenceDataStoreConstants.did_finish_onboarding_key, false).collect {
                    val didFinishOnboarding = didFinishOnboarding()
                    if (didFinishOnboarding != _authState.value.didFinishOnboarding) updateAuthState(_authState.value.copy(didFinishOnboarding = didFinishOnboarding))
                }
            }

            // Download databases, then keep processing the notes queue in the background, even when the download fails
            serviceScope.launch {
                try {
                    // This call is wrapped on its own so that a failed first download is logged
                    // and the queue loop below still starts.
                    refreshDatabasesFromNotion()
                } catch (e: Exception) {
                    severe(logger, "Error downloading databases at start", e)
                }
                // Polls forever. It waits 30 s after draining the queue, 10 s while no databases
                // are known, and 10 s after an exception before trying again.
                while (true) {
                    try {
                        // Only process notes if we have databases
                        if (hasDatabases.value) {
                            processNotesQueue()
                            delay(30 * 1000L)
                        } else {
                            delay(10 * 1000L) // Shorter delay when no databases, still checking
                        }
                    } catch (e: Exception) {
                        severe(logger,"Error in notion sync queue, will retry", e)
                        delay(10 * 1000L)
                    }
                }
            }
        } catch (e: Exception) {
            // Track the initialization error
            analyticsService.track(AppInitialization_Error(
                e.toString(),
                e.message ?: "-"
            ))
            // Both android.security.KeyStoreException and java.security.KeyStoreException are
            // checked, along with the cipher failures raised when stored encrypted data cannot be
            // read.
            val isKeyStoreError = e is KeyStoreException || 
                                e is java.security.KeyStoreException ||
                                e is UnrecoverableKeyException ||
                                e is BadPaddingException ||
                                e is IllegalBlockSizeException
                                
            // On keystore-type failures, every preference is wiped, including the token, and the
            // state falls back to UNAUTHENTICATED so the user can connect again.
            if (isKeyStoreError) {
                logger.severe("Keystore error: ${e.message}, clearing preferences...")
                runBlocking {
                    preferencesService.clearAllPreference()
                    updateAuthState(UserAuthState(
                        authState = NotionAuthState.UNAUTHENTICATED,
                        hasToken = false,
                        hasDownloadedDatabasesAtLeastOnce = false,
                        didFinishOnboarding = false
                    ))
                }
            } else {
                // Any other failure publishes ERROR with every flag false, whatever the
                // preferences contained.
                severe(logger,"Error during NotionService initialization: ${e.message}", e)
                // Set state to error
                updateAuthState(UserAuthState(
                    authState = NotionAuthState.ERROR,
                    hasToken = false,
                    hasDownloadedDatabasesAtLeastOnce = false,
                    didFinishOnboarding = false
                ))
            }
        }
    }

    /**
     * Only UNAUTHENTICATED moves to STARTEDFIRSTCONNECT. From any other state, such as
     * reconnecting while authenticated, the state is left as it is and the browser still opens.
     * The context parameter shadows the constructor's context.
     */
    override fun authorizeWithNotion(context: Context) {
        if (_authState.value.authState == NotionAuthState.UNAUTHENTICATED) {
            updateAuthState(UserAuthState(
                authState =  NotionAuthState.STARTEDFIRSTCONNECT,
                hasToken = _authState.value.hasToken,
                hasDownloadedDatabasesAtLeastOnce = _authState.value.hasDownloadedDatabasesAtLeastOnce,
                didFinishOnboarding = _authState.value.didFinishOnboarding
            ))
        }
        
        
        // A random 64-bit value written as a decimal string, which may start with a minus sign. It
        // is sent as the OAuth state and compared exactly in handleNotionRedirect.
        val nonce = SecureRandom().nextLong().toString()
        // Kept until the redirect comes back, which may be in a new process
        runBlocking { preferencesService.putPreference(PreferenceDataStoreConstants.oauth_state_key, nonce) }
        val data = client.oAuth.getUserPromptUri(oAuthCredentials, nonce)
        // ACTION_VIEW hands the prompt URI to whatever app handles it, usually a browser. The
        // result comes back later through handleNotionRedirect.
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(data)))
    }

    /**
     * Checks the callback in a fixed order: error parameter, then code, then state. Each failed
     * check publishes ERROR with its own errorType and returns. Only when all three pass is the
     * code exchanged, the token stored and databases downloaded. hasToken on failure reflects the
     * token held before the callback, so a failed reconnect does not report the old token as lost.
     */
    override suspend fun handleNotionRedirect(url: Uri) {
        val code = url.getQueryParameter("code")
        val error = url.getQueryParameter("error")

        // Keep current authentication state while handling callback
        val currentToken = authentication.accessToken
        // The token held before this callback. It is reported in hasToken on every failure path
        // below.
        val hasToken = currentToken.isNotEmpty()

        // Handle explicit error case
        if (error != null) {
            val errorMsg = "Error from Notion: '$error', full url: '$url'"
            logger.severe(errorMsg)
            analyticsService.track(Auth_ExchangingCode_Failure(
                errorMsg
            ))
            updateAuthState(UserAuthState(
                authState = NotionAuthState.ERROR,
                hasToken = hasToken,
                hasDownloadedDatabasesAtLeastOnce = false,
                didFinishOnboarding = authState.value.didFinishOnboarding,
                errorType = NotionAuthErrorType.NOTION_ERROR,
                errorMessage = errorMsg
            ))
            return
        }

        // Handle empty code case immediately
        if (code.isNullOrEmpty() || code == "null") {
            val errorMsg = "Empty code: '$code', full url: '$url'"
            logger.severe(errorMsg)
            analyticsService.track(Auth_ExchangingCode_Failure(
                errorMsg
            ))
            updateAuthState(UserAuthState(
                authState = NotionAuthState.ERROR,
                hasToken = hasToken,
                hasDownloadedDatabasesAtLeastOnce = false,
                didFinishOnboarding = authState.value.didFinishOnboarding,
                errorType = NotionAuthErrorType.EMPTY_CODE,
                errorMessage = errorMsg
            ))
            return
        }

        // Only a code from the authorization this app started is exchanged: its state must come back unchanged
        val expectedState = preferencesService.getFirstPreference(PreferenceDataStoreConstants.oauth_state_key, "")
        // An empty stored nonce rejects every redirect. That happens, for example, after
        // preferences were cleared between authorizeWithNotion and the callback.
        if (expectedState.isEmpty() || url.getQueryParameter("state") != expectedState) {
            val errorMsg = "Unexpected state: '${url.getQueryParameter("state")}'"
            logger.severe(errorMsg)
            analyticsService.track(Auth_ExchangingCode_Failure(
                errorMsg
            ))
            updateAuthState(UserAuthState(
                authState = NotionAuthState.ERROR,
                hasToken = hasToken,
                hasDownloadedDatabasesAtLeastOnce = false,
                didFinishOnboarding = authState.value.didFinishOnboarding,
                errorType = NotionAuthErrorType.BAD_REQUEST,
                errorMessage = errorMsg
            ))
            return
        }

        // Exchange code for token
        val result = exchangeCodeForToken(code)
        when (result) {
            is ExchangeResult.Success -> {
                analyticsService.track(Auth_ExchangingCode_Success())
                // Everything from the exchange response is persisted first. The download flag is
                // reset to false because it describes the current token, which has just changed.
                preferencesService.putPreference(
                    PreferenceDataStoreConstants.token_preferences_key,
                    result.response.access_token
                )
                preferencesService.putPreference(
                    PreferenceDataStoreConstants.did_download_databases_for_current_token,
                    false
                )
                preferencesService.putPreference(
                    PreferenceDataStoreConstants.bot_preferences_key,
                    result.response.bot_id
                )
                preferencesService.putPreference(
                    PreferenceDataStoreConstants.workspace_id_preferences_key,
                    result.response.workspace_id
                )
                preferencesService.putPreference(
                    PreferenceDataStoreConstants.workspace_name_preferences_key,
                    result.response.workspace_name
                )

                val didFinishOnboarding = withContext(Dispatchers.IO) {
                    didFinishOnboardingInRedirect()
                }

                // Update auth state
                authentication.accessToken = result.response.access_token
                // STARTEDFIRSTCONNECT shows that a download is in progress.
                // refreshDatabasesFromNotion only promotes from AUTHENTICATEDWITHOUTDATABASES, so
                // it leaves this state alone and the branches below settle it.
                updateAuthState(UserAuthState(
                    authState = NotionAuthState.STARTEDFIRSTCONNECT,
                    hasToken = true,
                    hasDownloadedDatabasesAtLeastOnce = false,
                    didFinishOnboarding = didFinishOnboarding
                ))
                
                // Refresh databases and check if we got any
                refreshDatabasesFromNotion()
                val allDatabases = databasesRepository.getAllItems()
                _hasDatabases.value = allDatabases.isNotEmpty()
                
                // Unlike the restore in init, both branches here set
                // hasDownloadedDatabasesAtLeastOnce to true, because a download has just run for
                // the new token.
                if (allDatabases.isNotEmpty()) {
                    updateAuthState(UserAuthState(
                        authState = NotionAuthState.AUTHENTICATEDWITHDATABASES,
                        hasToken = true,
                        hasDownloadedDatabasesAtLeastOnce = true,
                        didFinishOnboarding = didFinishOnboarding
                    ))
                } else {
                    updateAuthState(UserAuthState(
                        authState = NotionAuthState.AUTHENTICATEDWITHOUTDATABASES,
                        hasToken = true,
                        hasDownloadedDatabasesAtLeastOnce = true,
                        didFinishOnboarding = didFinishOnboarding
                    ))
                }
            }
            is ExchangeResult.Error -> {
                // Message checks come before status checks. For example, a 400 whose message
                // contains "invalid_grant" becomes CODE_REVOKED rather than BAD_REQUEST, and a 401
                // mentioning "expired" becomes CODE_EXPIRED.
                val errorType = when {
                    result.message.contains("invalid_grant") -> NotionAuthErrorType.CODE_REVOKED
                    result.message.contains("expired") -> NotionAuthErrorType.CODE_EXPIRED
                    result.statusCode == 400 -> NotionAuthErrorType.BAD_REQUEST
                    result.statusCode == 401 -> NotionAuthErrorType.UNAUTHORIZED
                    result.statusCode == 403 -> NotionAuthErrorType.FORBIDDEN
                    else -> NotionAuthErrorType.UNKNOWN
                }
                val errorMessage = "Failed to exchange code, message: '${result.message}', code: '${result.statusCode}'"
                logger.severe(errorMessage)
                analyticsService.track(Auth_ExchangingCode_Failure(
                    errorMessage
                ))
                updateAuthState(UserAuthState(
                    authState = NotionAuthState.ERROR,
                    hasToken = hasToken,
                    hasDownloadedDatabasesAtLeastOnce = false,
                    didFinishOnboarding = authState.value.didFinishOnboarding,
                    errorType = errorType,
                    errorMessage = errorMessage
                ))
            }
        }
    }

    /**
     * Moves the token request to the IO dispatcher and passes its ExchangeResult through
     * unchanged.
     */
    private suspend fun exchangeCodeForToken(code: String): ExchangeResult {
        return withContext(Dispatchers.IO) {
            requestTokenExchange(code)
        }
    }

    /**
     * Walks the notes the repository reports as not uploaded and uploads them one after another.
     * It skips ids that handleUserNoteSave or an earlier pass is still uploading. Results are only
     * logged; a note's stored state changes only on uploadToNotion's success path.
     */
    override suspend fun processNotesQueue() {
        logger.info("Getting notes for processing...")
        val notUploadedNotes = notesRepository.getNotUploadedNotes()
        logger.info("There are ${notUploadedNotes.count()} not uploaded notes")
        for (note in notUploadedNotes) {
            if (isNoteBeingProcessed(note.id)) {
                logger.warning("Note ${note.id} is being processed, ignoring it in the queue...")
                continue
            }

            // Marked before the upload and cleared in finally, so the id is released even when
            // uploadToNotion throws.
            setNoteProcessing(note.id, true)
            try {
                val result = uploadToNotion(note)
                when (result) {
                    is NoteSaveResult.SentToNotion -> logger.info("Note ${note.id} was saved to Notion as page id ${result.pageId}")
                    is NoteSaveResult.ShouldBeRetried -> logger.severe("Note ${note.id} failed to be uploaded, reason: ${result.reason}, details: ${result.details}")
                    is NoteSaveResult.ErrorWithNoPerspectives -> logger.severe("Note ${note.id} failed to be uploaded and probably will never be, reason: ${result.error}")
                }
            } catch (e: Exception) {
                logger.severe("Note ${note.id} got an exception when processing in queue, will retry...")
            } finally {
                setNoteProcessing(note.id, false)
            }
        }
    }

    /**
     * Returns true while the id is in the in-flight list. The check takes the mutex, so it never
     * reads the list while another coroutine is changing it.
     */
    private suspend fun isNoteBeingProcessed(noteId: String): Boolean {
        return notesIdsBeingActivelyUploadedMutex.withLock {
            notesIdsBeingActivelyUploaded.contains(noteId)
        }
    }

    /**
     * processing = true adds the id and false removes every copy of it, all under the same lock as
     * isNoteBeingProcessed.
     */
    private suspend fun setNoteProcessing(noteId: String, processing: Boolean) {
        notesIdsBeingActivelyUploadedMutex.withLock {
            logger.info("Changing processing of note $noteId to $processing")
            if (processing) {
                notesIdsBeingActivelyUploaded.add(noteId)
            } else {
                notesIdsBeingActivelyUploaded.removeAll { it == noteId }
            }
        }
    }

    /**
     * Turns a stored note into a page in its Notion database. A missing database or title column
     * gives ErrorWithNoPerspectives. Every API or unexpected failure gives ShouldBeRetried.
     * Success marks the note as uploaded and starts a database refresh without waiting for it.
     */
    internal suspend fun uploadToNotion(note: NoteDb): NoteSaveResult = withContext(Dispatchers.IO) {
        var elapsed = System.currentTimeMillis()
        logger.info("Starting uploadToNotion for note ${note.id}")
        try {
            // Takes only the first emission of the stream, or null when the stream completes
            // without emitting. A database removed by a later refresh therefore ends here as
            // DatabaseNotFound.
            val db = databasesRepository.getItemStream(note.databaseId).firstOrNull()
            if (db == null) {
                logger.severe("Database ${note.databaseId} not found")
                return@withContext NoteSaveResult.ErrorWithNoPerspectives(NoteSaveError.DatabaseNotFound)
            }

            logger.info("Preparing properties for note")
            val properties = preparePropertiesForNote(note, db)

            if (properties == null) {
                logger.severe("Failed to prepare properties for note ${note.id}")
                return@withContext NoteSaveResult.ErrorWithNoPerspectives(NoteSaveError.CouldNotCreateProperties)
            }

            try {
                logger.info("Creating page in Notion")
                // The parent is the note's own databaseId, which is the same id used to look up db
                // above.
                val page = client.pages.createPage(
                    parent = DatabaseReference(note.databaseId),
                    propertyValues = properties.properties,
                    blocks = properties.content
                )

                // Update the note in the database to mark it as uploaded and store the Notion page URL
                notesRepository.markAsUploadedWithNotionInfo(note.id, Date(), page.id, page.url)
                logger.info("Marking note ${note.id} as uploaded with Notion info")
                // Launched on serviceScope so the upload returns without waiting. Overlapping
                // triggers from several uploads are dropped by refreshDatabasesIfNeeded.
                serviceScope.launch {
                    refreshDatabasesIfNeeded()
                }
                elapsed = System.currentTimeMillis() - elapsed
                logger.info("Successfully created page ${page.id} in Notion in ${elapsed}ms")
                return@withContext NoteSaveResult.SentToNotion(page.id, page.url)
            } catch (e: NotionClientRequestException) {
                val statusCode = e.status
                val details = e.detailsJson
                val errorMessage = "Notion API error: $statusCode - $details"
                severe(logger,errorMessage, e)
                // Every status is treated as retryable and only the error kind changes. For
                // example, 401 gives Auth401 and 500 gives OtherError.
                return@withContext when (statusCode) {
                    400 -> NoteSaveResult.ShouldBeRetried(NoteSaveError.BadRequest, errorMessage)
                    401 -> NoteSaveResult.ShouldBeRetried(NoteSaveError.Auth401, errorMessage)
                    403 -> NoteSaveResult.ShouldBeRetried(NoteSaveError.Auth403, errorMessage)
                    else -> NoteSaveResult.ShouldBeRetried(NoteSaveError.OtherError, errorMessage)
                }
            } catch (e: NotionClientException) {
                val errorMessage = "Notion client error: ${e.message}"
                severe(logger,errorMessage, e)
                // This handler is listed after the request-exception handler, so errors that carry
                // an HTTP status are classified by status first and all other client errors fall
                // through to here.
                return@withContext NoteSaveResult.ShouldBeRetried(NoteSaveError.OtherError, errorMessage)
            }
        } catch (e: Exception) {
            val errorMessage = "Unexpected error during note upload: ${e.message}"
            severe(logger,errorMessage, e)
            return@withContext NoteSaveResult.ShouldBeRetried(NoteSaveError.OtherError, errorMessage)
        }
    }

    /**
     * Skips at once when a refresh is already marked as running. Otherwise it runs one refresh
     * under the mutex, and the finally block clears the flag even when the refresh throws.
     */
    internal suspend fun refreshDatabasesIfNeeded() {
        // The flag is read without the lock. It is a quick way out, and the mutex below is what
        // actually keeps refreshes from overlapping.
        if (isRefreshingDatabases) {
            logger.info("Database refresh already in progress, skipping")
            return
        }

        databaseRefreshMutex.withLock {
            try {
                isRefreshingDatabases = true
                var elapsed = System.currentTimeMillis()
                logger.info("Starting background database refresh")
                refreshDatabasesFromNotion()
                elapsed = System.currentTimeMillis() - elapsed
                logger.info("Background database refresh completed in ${elapsed}ms")
            } finally {
                isRefreshingDatabases = false
            }
        }
    }

    /**
     * Returns without touching any state while no token is set. Otherwise it downloads every
     * database, checks whether any page is shared, rewrites the local copy, and then updates the
     * flows. An empty result clears hasDatabases but never moves the auth state back.
     */
    override suspend fun refreshDatabasesFromNotion() {
        withContext(Dispatchers.IO) {
            var elapsed = System.currentTimeMillis()
            logger.info("Starting database refresh")

            // Only proceed if we have a valid access token
            if (authentication.accessToken.isEmpty()) {
                return@withContext
            }

            // Get databases and check for shared pages
            logger.info("Fetching databases from Notion")
            // Databases are fetched and all pages collected before the pages search runs. A
            // failure in either call throws before anything is stored.
            val databases = getAllDatabasesForCurrentToken()
            val hasPages = hasPagesForCurrentToken()
            
            logger.info("Found ${databases.size} databases. Has pages shared: $hasPages")
            // Logs one summary line per database. For example, a title and a multi-select column
            // give "Name (TitlePropertySpec), Tags (MultiSelect)".
            databases.forEach { database ->
                val propertyDetails = database.propertySpecs.joinToString(separator = ", ") { spec ->
                    when (spec) {
                        is MultiSelectPropertySpec -> "${spec.name} (MultiSelect)"
                        is SelectPropertySpec -> "${spec.name} (Select)"
                        else -> "${spec.name} (${spec::class.simpleName})"
                    }
                }
                logger.info("Database: ${database.title.plainText} (${database.id}) - Properties: $propertyDetails")
            }
            // Stored before the flags change, so that observers reacting to hasDatabases already
            // find the databases in the repository.
            storeDatabases(databases)
            _hasDatabases.value = databases.isNotEmpty()
            // Only AUTHENTICATEDWITHOUTDATABASES is promoted here. Other states, such as
            // STARTEDFIRSTCONNECT during the redirect, are settled by the caller.
            if (databases.isNotEmpty() && _authState.value.authState == NotionAuthState.AUTHENTICATEDWITHOUTDATABASES) {
                updateAuthState(_authState.value.copy(authState = NotionAuthState.AUTHENTICATEDWITHDATABASES, hasDownloadedDatabasesAtLeastOnce = true))
            }
            _sharedPagesCount.value = SharedPagesCountState(databases.size, hasPages)
            elapsed = System.currentTimeMillis() - elapsed
            logger.info("Database refresh completed in ${elapsed}ms")
        }
    }

    /**
     * Validates the note, stores it, and uploads it right away while its id is marked as in
     * flight. A blank note or an unknown database is rejected before anything is written.
     */
    override suspend fun handleUserNoteSave(
        databaseId: String,
        note: String,
        tagsColumnId: String,
        selectedTagIds: List<String>
    ): NoteSaveResult {
        if (note.isBlank()) {
            return NoteSaveResult.ErrorWithNoPerspectives(NoteSaveError.BadRequest)
        }

        val database = databasesRepository.getItemStream(databaseId).firstOrNull()
            ?: return NoteSaveResult.ErrorWithNoPerspectives(NoteSaveError.DatabaseNotFound)

        val workspaceId = preferencesService.getFirstPreference(
            PreferenceDataStoreConstants.workspace_id_preferences_key,
            ""
        )

        // Names of the selected tags in the tags column, comma-separated
        val tagsNames = database.properties.find { it.id == tagsColumnId }
            ?.options
            ?.filter { selectedTagIds.contains(it.id) }
            ?.joinToString(",") { it.name }
            ?: ""

        val workspaceName = preferencesService.getFirstPreference(
            PreferenceDataStoreConstants.workspace_name_preferences_key,
            ""
        )
        val botId = preferencesService.getFirstPreference(
            PreferenceDataStoreConstants.bot_preferences_key,
            ""
        )

        // Keep at most SAFE_NOTE_LENGTH characters of the note
        val content = if (note.length > AppConstants.SAFE_NOTE_LENGTH) note.take(AppConstants.SAFE_NOTE_LENGTH) else note
        val noteId = UUID.randomUUID().toString()
        val noteDb = NoteDb(
            noteId,
            workspaceName,
            workspaceId,
            botId,
            selectedTagIds.joinToString(","),
            tagsColumnId,
            tagsNames,
            Date(),
            database.name,
            database.id,
            content
        )

        // The id is a fresh UUID, so this check only matters in the unlikely case of a collision
        // with a note already in flight.
        if (isNoteBeingProcessed(noteId)) {
            return NoteSaveResult.ShouldBeRetried(NoteSaveError.OtherError, "Note is already being processed")
        }

        // The note is marked before it is written to the repository, so a queue pass that picks it
        // up from the repository in the meantime skips it instead of uploading a duplicate page.
        setNoteProcessing(noteId, true)
        notesRepository.upsertItem(noteDb)
        try {
            return withContext(Dispatchers.IO) {
                uploadToNotion(noteDb)
            }
        } finally {
            setNoteProcessing(noteId, false)
        }
    }

    /**
     * Returns null when the database has no title column. Otherwise it builds the title value, an
     * optional tags value and an optional body paragraph. With separation on, which is the
     * default, "Buy milk\n\n at store " gives the title "Buy milk" and the body "at store". A
     * single-line note becomes the title alone.
     */
    private suspend fun preparePropertiesForNote(note: NoteDb, database: DatabaseDb): NoteProperties? = withContext(Dispatchers.IO) {
        logger.info("Preparing properties for note ${note.id}")
        val titleProperty = database.properties.find { it.type == DatabasePropertyType.TITLE }
        if (titleProperty == null) {
            logger.severe("No title property found in database ${database.id}")
            return@withContext null
        }

        val values = PropertyValueList()

        // Prepare title and content based on preferences
        val separateTitleAndContent = preferencesService.getFirstPreference(
            PreferenceDataStoreConstants.separate_title_and_body_key,
            true
        )
        val (title, restContent) = if (separateTitleAndContent) {
            val lines = note.content.lines()
            if (lines.size > 1) {
                // Each part is capped at 1950 characters. Lines are trimmed, so surrounding blank
                // lines in the body are removed as well.
                val title = lines.first().trim().take(1950)
                val restContent = lines.drop(1).joinToString("\n").trim().take(1950)
                Pair(title, restContent)
            } else {
                Pair(note.content.take(1950), null)
            }
        } else {
            // With separation off, the whole note, newlines included, becomes the title and there
            // is no body.
            Pair(note.content.take(1950), null)
        }

        values.title(titleProperty.id, title)

        // Add tags if present
        val tagsColumn = database.properties.find { it.id == note.tagsColumnId }
        // An empty tagsIds string is skipped here, because splitting it would give one empty id.
        if (tagsColumn != null && note.tagsIds.isNotEmpty()) {
            logger.info("Processing tags for note ${note.id}")
            val tagIds = note.tagsIds.split(",")
            
            // Get tags from database properties
            val dbTags = tagsColumn.options?.filter { tagIds.contains(it.id) } ?: emptyList()
            val dbTagNames = dbTags.map { it.name }
            
            // Get user-created tags/categories for this database and column
            val userCreatedTags = userCreatedTagsRepository.getTagsForDatabaseAndProperty(
                note.databaseId, 
                tagsColumn.id
            ).first().filter { tagIds.contains(it.id) }
            
            val userCreatedTagNames = userCreatedTags.map { it.name }
            
            // Combine all tag names
            val allTagNames = dbTagNames + userCreatedTagNames
            logger.info("Note ${note.id} - Tags: ${allTagNames.joinToString(", ")}")

            // Set tags if we have any
            if (dbTags.isNotEmpty() || userCreatedTagNames.isNotEmpty()) {
                // A multi-select column gets every name. A select column gets one name, with
                // database options preferred over user-created tags. Columns of any other type get
                // no tag value.
                if (tagsColumn.type == DatabasePropertyType.MULTISELECT) {
                    logger.info("Setting multiselect tags: ${allTagNames.joinToString()}")
                    values.multiSelectByNames(tagsColumn.id, *allTagNames.toTypedArray())
                } else if (tagsColumn.type == DatabasePropertyType.SELECT) {
                    // For select type, we can only use one value
                    val tagName = dbTags.firstOrNull()?.name ?: userCreatedTagNames.firstOrNull()
                    if (tagName != null) {
                        logger.info("Setting select tag: $tagName")
                        values.selectByName(tagsColumn.id, tagName)
                    }
                }
            }
        }

        logger.info("Successfully prepared properties for note ${note.id}")
        // The trailing builder adds one paragraph block with the body, and nothing when the note
        // has no body.
        NoteProperties(
            values,
        ) {
            restContent?.let {
                paragraph(it)
            }
        }
    }

    /**
     * Follows the pagination cursors until nextPagination is null. The first request has no
     * cursor, and results are appended in the order they arrive.
     */
    private suspend fun getAllDatabasesForCurrentToken(): List<Database> {
        val allDatabases = mutableListOf<Database>()
        var currentPage: ResultPage<Database>? = null

        do {
            val nextCursor = currentPage?.nextPagination
            currentPage = if (nextCursor != null) {
                client.databases.getDatabaseList(nextCursor)
            } else {
                client.databases.getDatabaseList()
            }
            allDatabases.addAll(currentPage.results)
        } while (currentPage?.nextPagination != null)

        return allDatabases
    }

    /**
     * Looks only at the first page of search results. A single shared page is enough to return
     * true.
     */
    private suspend fun hasPagesForCurrentToken(): Boolean {
        val pages = client.search.searchPages()
        return pages.results.isNotEmpty()
    }

    /**
     * Makes the repository match newDatabases. It deletes databases that are gone, upserts the
     * rest, picks a default tags column for databases without one, and re-picks the active
     * database when it is unset or gone. An empty list deletes every stored database and leaves
     * the active-database preference unchanged.
     */
    private suspend fun storeDatabases(newDatabases: List<Database>) {
        withContext(Dispatchers.IO) {
            logger.info("Starting storeDatabases with ${newDatabases.size} databases")
            
            // Get current databases
            val currentDatabases = databasesRepository.getAllItems()

            // Remove databases that are no longer available
            val toDelete = currentDatabases.filterNot { current ->
                newDatabases.any { it.id == current.id }
            }
            if (toDelete.isNotEmpty()) {
                logger.info("Removing ${toDelete.size} databases: ${toDelete.joinToString(separator = ", ") { "${it.id} ${it.name}".trim() }}")
                databasesRepository.deleteItemsByIds(toDelete.map { it.id })
            }

            analyticsService.registerSuperProperty("databasesCount", newDatabases.size)
            analyticsService.registerSuperProperty("ProSubscriptionActive", subscriptionService.isPaidProUser())
            // Store new databases
            if (newDatabases.isNotEmpty()) {
                analyticsService.track(Service_DatabasesDownload_Success())
                logger.info("Storing ${newDatabases.size} databases")
                // A blank or missing title is stored as the database id, so every stored database
                // has a non-empty name.
                val databasesToStore = newDatabases.map { database ->
                    DatabaseDb(
                        id = database.id,
                        name = database.title.plainText?.ifBlank { null } ?: database.id,
                        properties = database.propertySpecs.map { getDatabasePropertyFromSpec(it) }
                    )
                }
                databasesRepository.upsertItems(databasesToStore)
                logger.info("Successfully stored ${databasesToStore.size} databases in repository")
                
                // Automatically set tag column for databases that don't have it set
                val allDatabaseSettings = databaseSettingsRepository.getAllItemsStream().first()
                
                // Only process databases we just fetched
                for (database in newDatabases) {
                    // A database with no settings row is handled the same way as one whose
                    // tagsColumn is empty.
                    val settings = allDatabaseSettings.find { it.databaseId == database.id }
                    
                    // Skip if tag column is already set
                    if (settings?.tagsColumn.isNullOrEmpty()) {
                        val databaseProperties = database.propertySpecs.map { getDatabasePropertyFromSpec(it) }
                        // The localized usual column name. Properties match it when their
                        // lowercased name equals it and their type is select or multi-select.
                        val typicalName = context.getString(R.string.note_view_typical_tags_column_name).lowercase()
                        
                        // Try to find a select or multiselect column with typical name first
                        var defaultTagsProperty = databaseProperties.find { 
                            it.name.lowercase(Locale.getDefault()) == typicalName && 
                            (it.type == DatabasePropertyType.MULTISELECT || it.type == DatabasePropertyType.SELECT)
                        }
                        
                        // If not found, try any multiselect column, then any select column
                        if (defaultTagsProperty == null) {
                            // The fallback order is the first multi-select column, then the first
                            // select column. A database with neither is left without a default
                            // tags column.
                            defaultTagsProperty = databaseProperties.find { it.type == DatabasePropertyType.MULTISELECT }
                                ?: databaseProperties.find { it.type == DatabasePropertyType.SELECT }
                        }
                        
                        // If we found a suitable tag column, set it as default
                        if (defaultTagsProperty != null) {
                            logger.info("Selecting property ${defaultTagsProperty.name} as default tag property for database ${database.id}:${database.title.plainText}")
                            databaseSettingsRepository.upsertItem(DatabaseSettingsDb(
                                databaseId = database.id,
                                tagsColumn = defaultTagsProperty.id
                            ))
                        }
                    }
                }
            }

            // Set active database if not set or no longer available
            val currentActiveDatabaseId = preferencesService.getFirstPreference(
                PreferenceDataStoreConstants.LAST_ACTIVE_DATABASE_ID,
                ""
            )
            logger.info("Currently active database: $currentActiveDatabaseId")

            // Runs when no active database is stored or the stored id is no longer in the
            // workspace. A valid choice is never replaced.
            if (currentActiveDatabaseId.isEmpty() || !newDatabases.any { it.id == currentActiveDatabaseId }) {
                // Prefer databases with multiselect properties
                val databaseWithMultiSelect = newDatabases.find { db ->
                    db.propertySpecs.any { it is MultiSelectPropertySpec }
                }
                val databaseWithSelect = newDatabases.find { db ->
                    db.propertySpecs.any { it is SelectPropertySpec }
                }

                // Choose database in order of preference: multiselect > select > any
                val databaseToChoose = databaseWithMultiSelect ?: databaseWithSelect ?: newDatabases.firstOrNull()

                // Set active database if there's any
                if (databaseToChoose != null) {
                    logger.info("Setting new active database: ${databaseToChoose.id} - ${databaseToChoose.title.plainText}")
                    preferencesService.putPreference(
                        PreferenceDataStoreConstants.LAST_ACTIVE_DATABASE_ID,
                        databaseToChoose.id
                    )
                }
            }
            logger.info("Completed storeDatabases")
        }
    }

    /**
     * Maps a Notion column spec to the stored form. Title, select and multi-select keep their
     * kind, and select and multi-select also keep each option's id, name and color. Every other
     * spec is stored as OTHER with no options.
     */
    private fun getDatabasePropertyFromSpec(spec: PropertySpec): DatabaseProperty {
        return when (spec) {
            is TitlePropertySpec -> DatabaseProperty(spec.id, spec.name, DatabasePropertyType.TITLE, null)
            is SelectPropertySpec -> DatabaseProperty(spec.id, spec.name, DatabasePropertyType.SELECT, spec.options.map { DatabasePropertyOption(it.id, it.name, it.color) })
            is MultiSelectPropertySpec -> DatabaseProperty(spec.id, spec.name, DatabasePropertyType.MULTISELECT, spec.options.map { DatabasePropertyOption(it.id, it.name, it.color) })
            else -> DatabaseProperty(spec.id, spec.name, DatabasePropertyType.OTHER, null)
        }
    }
}
