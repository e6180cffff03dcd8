/*
 * Backs the note-entry screen: it holds the typed note, the chosen tags and the active database,
 * and saves notes under a daily limit of two for users without pro access. The current database
 * and its tag list are rebuilt whenever the databases, database settings, last-active-database
 * preference or user-created tags change, and several collectors started in init feed this state
 * back into the selection flows. Saving checks the limit, captures and clears the input, and runs
 * the upload on a background scope. After an upload it reacts with snackbars, review prompts, a
 * paywall and a refresh of tag colours. NoteRoute builds the view model through a factory and
 * hands its flows and handlers to NoteScreen.
 */
package com.example.compose.jetsurvey.notes.note

import android.content.Intent
import android.net.Uri
import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.SnackbarResult
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.compose.jetsurvey.InstantNotionApplication
import com.example.compose.jetsurvey.R
import com.example.compose.jetsurvey.helpers.getAndroidLogger
import com.example.compose.jetsurvey.helpers.views.ColorScheme
import com.example.compose.jetsurvey.helpers.views.NotionColor
import com.example.compose.jetsurvey.services.AddTagClicked
import com.example.compose.jetsurvey.services.BetaTesterOffer_Shown
import com.example.compose.jetsurvey.services.IAnalyticsService
import com.example.compose.jetsurvey.services.INotionService
import com.example.compose.jetsurvey.services.IPreferencesService
import com.example.compose.jetsurvey.services.ISubscriptionService
import com.example.compose.jetsurvey.services.NewTagCreated
import com.example.compose.jetsurvey.services.NoteSaveResult
import com.example.compose.jetsurvey.services.NoteView_NoteQueued
import com.example.compose.jetsurvey.services.NoteView_NoteSendToNotion_Success
import com.example.compose.jetsurvey.services.NoteView_SavedNote_OpenInNotion
import com.example.compose.jetsurvey.services.NoteView_ViewAppear
import com.example.compose.jetsurvey.services.Note_NoteSendToNotion_Error
import com.example.compose.jetsurvey.services.OpenSavedNotesClicked
import com.example.compose.jetsurvey.services.PaywallContext
import com.example.compose.jetsurvey.services.PreferenceDataStoreConstants
import com.example.compose.jetsurvey.services.ReviewPrompt_Shown
import com.example.compose.jetsurvey.services.SubscriptionViewOpened
import com.example.compose.jetsurvey.storage.models.databaseSettings.IDatabaseSettingsRepository
import com.example.compose.jetsurvey.storage.models.databases.DatabasePropertyOption
import com.example.compose.jetsurvey.storage.models.databases.DatabasePropertyType
import com.example.compose.jetsurvey.storage.models.databases.IDatabasesRepository
import com.example.compose.jetsurvey.storage.models.notes.INotesRepository
import com.example.compose.jetsurvey.storage.models.userCreatedTags.IUserCreatedTagsRepository
import com.google.android.play.core.review.ReviewManager
import com.google.android.play.core.review.ReviewManagerFactory
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.stateIn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.lifecycle.viewmodel.compose.viewModel
import kotlinx.coroutines.flow.map

/**
 * The two navigation lambdas and the snackbar host come from the route through the factory; the
 * rest are services and repositories. Several members are internal so that helper classes in the
 * same module can read and write this view model's state.
 */
class NoteViewModel(
    val onEditDatabases: () -> Unit,
    val onOpenDatabaseSettings: (databaseId: String) -> Unit,
    internal val notionService: INotionService,
    internal val analyticsService: IAnalyticsService,
    private val databasesRepository: IDatabasesRepository,
    internal val notesRepository: INotesRepository,
    private val databaseSettingsRepository: IDatabaseSettingsRepository,
    internal val preferencesService: IPreferencesService,
    private val userCreatedTagsRepository: IUserCreatedTagsRepository,
    private val subscriptionService: ISubscriptionService,
    private val application: InstantNotionApplication,
    internal val snackbarHostState: SnackbarHostState
) : ViewModel() {
    internal val logger = getAndroidLogger("NoteViewModel")
    /**
     * Shared by both custom scopes. An uncaught failure in a launched coroutine is logged here
     * instead of crashing the process.
     */
    private val coroutineExceptionHandler = CoroutineExceptionHandler { _, throwable ->
        logger.severe("Unhandled coroutine exception: ${throwable.message}")
    }
    /**
     * Hosts the sharing of the current-database state and the long-lived collectors started in
     * init. The SupervisorJob keeps one failing child from cancelling the others. Dispatchers.IO
     * keeps repository work off the main thread.
     */
    private val persistentScope = CoroutineScope(
        SupervisorJob()
                +
                Dispatchers.IO
                +
                coroutineExceptionHandler
    )
    /**
     * A separate scope for note uploads, so uploads never share a job with the database-state
     * collectors. onCleared cancels the running children of both scopes.
     */
    private val uploadScope = CoroutineScope(
        SupervisorJob()
                +
                Dispatchers.IO
                +
                coroutineExceptionHandler
    )
    /**
     * Created once from the application context and reused for every in-app review request in
     * handleSuccess.
     */
    private val reviewManager: ReviewManager = ReviewManagerFactory.create(application.applicationContext)

    /**
     * Starts as null, meaning no earlier pro status has been recorded yet.
     */
    internal var previousIsProUser: Boolean? = null

    // Callback variables
    var onOpenSavedNotes: (() -> Unit)? = null
    /**
     * Both callbacks are nullable and called with ?.invoke, so nothing happens if the route never
     * sets them.
     */
    var onShowPaywall: (() -> Unit)? = null

    /**
     * Refilled by the databases-repository collector in init with only the id and name of each
     * stored database.
     */
    internal val _selectableDatabasesState = MutableStateFlow<List<SelectableDatabase>>(emptyList())
    val selectableDatabasesState: StateFlow<List<SelectableDatabase>> =
        _selectableDatabasesState.asStateFlow()

    /**
     * Used by tagIdSelected to resolve a tapped id to a tag, and by createNewTag to reject
     * duplicate names.
     */
    internal val _availableTags = MutableStateFlow<List<SelectableTag>>(emptyList())
    val availableTags: StateFlow<List<SelectableTag>> = _availableTags.asStateFlow()

    /**
     * The tags attached to the next saved note. It holds at most one entry when the tags property
     * is SELECT and any number when it is MULTISELECT.
     */
    internal val _selectedTagsState = MutableStateFlow<List<SelectableTag>>(emptyList())
    val selectedTagsState: StateFlow<List<SelectableTag>> = _selectedTagsState.asStateFlow()

    /**
     * Only set to true after the pro check in showCreateTagDialog passes. hideCreateTagDialog
     * resets it together with the draft name.
     */
    private val _showCreateTagDialog = MutableStateFlow(false)
    val showCreateTagDialog: StateFlow<Boolean> = _showCreateTagDialog.asStateFlow()

    private val _newTagName = MutableStateFlow("")
    val newTagName: StateFlow<String> = _newTagName.asStateFlow()

    /**
     * Empty unless a free user has saved notes today; see updateNotesLimitText for the possible
     * values.
     */
    private val _notesLimitText = MutableStateFlow("")
    val notesLimitText: StateFlow<String> = _notesLimitText.asStateFlow()

    /**
     * Turned on by a successful beta-offer claim, and turned off again by hideConfetti when the
     * animation ends.
     */
    internal val _showConfetti = MutableStateFlow(false)
    val showConfetti: StateFlow<Boolean> = _showConfetti.asStateFlow()

    private val _showBetaTesterOffer = MutableStateFlow(false)
    val showBetaTesterOffer: StateFlow<Boolean> = _showBetaTesterOffer.asStateFlow()

    private val _betaTesterOfferExpirationDate = MutableStateFlow<String?>(null)
    val betaTesterOfferExpirationDate: StateFlow<String?> = _betaTesterOfferExpirationDate.asStateFlow()

    /**
     * Compose state, so the screen recomposes on every keystroke. It changes only through
     * updateNote, onSaveNote (cleared) and handleException (restored).
     */
    var note: String by mutableStateOf("")
        private set

    internal val _currentDatabaseId = MutableStateFlow<String?>(null)
    /**
     * Declared without initializers and assigned in init. The shared flow has to exist before the
     * collector at the end of init subscribes to currentDatabaseState.
     */
    private val _currentDatabaseState: StateFlow<CurrentDatabase?>
    val currentDatabaseState: StateFlow<CurrentDatabase?>

    /**
     * Wraps every snackbar call in this class. The snackbar host is called on the main dispatcher,
     * and any exception is logged and turned into a null result. The call suspends until the
     * snackbar goes away, so callers continue only after it has been dismissed or its action
     * tapped.
     */
    private suspend fun showSnackbarSafely(
        message: String,
        duration: SnackbarDuration = SnackbarDuration.Short,
        actionLabel: String? = null,
        withDismissAction: Boolean = false
    ): SnackbarResult? {
        return withContext(Dispatchers.Main) {
            try {
                // Returns ActionPerformed or Dismissed. handleSuccess compares the result against
                // ActionPerformed to decide whether to open the page.
                snackbarHostState.showSnackbar(
                    message = message,
                    actionLabel = actionLabel,
                    withDismissAction = withDismissAction,
                    duration = duration
                )
            } catch (e: Exception) {
                logger.severe("Error showing snackbar: ${e.message}")
                null
            }
        }
    }

    /**
     * Builds the suffix shown after the save label. Pro users and free users with no notes today
     * get an empty string.
     */
    internal fun updateNotesLimitText(todayNotesCount: Int, isProUser: Boolean) {
        if (isProUser) {
            _notesLimitText.value = ""
        } else if (todayNotesCount == 0) {
            _notesLimitText.value = ""
        } else {
            // Traced values: a count of 1 gives notesLeft 1 and " (1/2)"; a count of 2 gives 0 and
            // " (0/2)"; a count of 3 gives -1 and also " (0/2)".
            val notesLeft = 2 - todayNotesCount
            when {
                notesLeft < 0 -> {
                    _notesLimitText.value = " (0/2)"
                }
                // A count of 0 is handled above, so notesLeft can exceed 1 only for a negative
                // count.
                notesLeft > 1 -> {
                    _notesLimitText.value = ""
                }
                else -> {
                    _notesLimitText.value = " ($notesLeft/2)"
                }
            }
        }
    }

    /**
     * Runs once per view-model instance, so the appear event is tracked once per creation, not
     * once per recomposition.
     */
    init {
        analyticsService.track(NoteView_ViewAppear())

        // Check beta tester offer
        viewModelScope.launch {
            // The expiration date is published before the visibility flag, so the offer never
            // appears without its date.
            if (subscriptionService.shouldShowBetaTesterOffer()) {
                val expirationDate = subscriptionService.calculateBetaTesterOfferExpirationDate()
                _betaTesterOfferExpirationDate.value = expirationDate
                _showBetaTesterOffer.value = true
                analyticsService.track(BetaTesterOffer_Shown())
            }
        }

        // The empty collect only keeps the combine running. All the work happens in the transform,
        // which runs again whenever the pro flag, the customer info or the notes list changes.
        viewModelScope.launch {
            combine(
                subscriptionService.hasAccessToProFeatures,
                subscriptionService.customerInfo,
                notesRepository.getAllItemsStream()
            ) { hasAccessToProFeatures, customerInfo, notes ->
                // Updates the limit text and shows confetti once pro access has just been unlocked
                NoteLimitUpdater(this@NoteViewModel)(hasAccessToProFeatures, customerInfo, notes)
            }.collect { }
        }
        // Picks the active database and builds its tag list from four sources. Any emission from
        // any of them recomputes the whole CurrentDatabase.
        _currentDatabaseState =
            combine(
                databasesRepository.getAllItemsStream(),
                databaseSettingsRepository.getAllItemsStream(),
                preferencesService.getPreference(
                    PreferenceDataStoreConstants.LAST_ACTIVE_DATABASE_ID,
                    ""
                ),
                userCreatedTagsRepository.getAllTagsStream()
            ) { databases, databaseSettings, lastActiveId, userTags ->
                logger.fine("Processing database state update - lastActiveId: $lastActiveId")

                // Use the stored last-active id only if a database with that id still exists.
                val lastActive = databases.find { db -> db.id == lastActiveId }
                var activeId = lastActive?.id

                if (lastActive == null || activeId == null) {
                    // Fallback order: first the first database with a SELECT or MULTISELECT
                    // property, then the first database of any kind. With no databases at all,
                    // activeId stays null.
                    activeId = databases.find { searchedDb ->
                        searchedDb.properties.orEmpty()
                            .any {
                                it.type == DatabasePropertyType.MULTISELECT || it.type == DatabasePropertyType.SELECT
                            }
                    }?.id ?: databases.firstOrNull()?.id
                }

                // The tags property is the database property whose id matches the tagsColumn saved
                // in that database's settings. Without settings or a match it is null, and the tag
                // list is empty apart from matching user tags.
                val database = databases.find { db -> db.id == activeId }
                val databaseSetting = databaseSettings.find { settings -> settings.databaseId == activeId }
                val tagsProperty = database?.properties?.find { prop ->
                    prop.id == databaseSetting?.tagsColumn
                }

                logger.fine("Database state resolved - id: ${database?.id}, name: ${database?.name}, property: ${tagsProperty?.id}")

                // With no database the state is an empty list, null selections and a count of 0,
                // so the screen can still render.
                if (database == null) {
                    CurrentDatabase(
                        emptyList(),
                        null,
                        null,
                        null,
                        0
                    )
                } else {
                    // Get tags from Notion
                    val notionTags = tagsProperty?.options?.map { tag ->
                        SelectableTag(
                            id = tag.id,
                            name = tag.name,
                            color = NotionColor(tag.color.name)
                        )
                    } ?: emptyList()

                    // User-created tags count only if they belong to this database and to the same
                    // tags property. They are always shown as gray.
                    val userSelectableTags = userTags
                        .filter { userTag ->
                            userTag.databaseId == database.id && userTag.tagsPropertyId == tagsProperty?.id
                        }
                        .map { userTag ->
                            SelectableTag(
                                id = userTag.id,
                                name = userTag.name,
                                color = NotionColor("gray")
                            )
                        }

                    // Notion tags come first in their own order. A user tag is appended only if no
                    // Notion tag has the same name ignoring case; for example, user "work" is
                    // dropped beside Notion "Work", while user "Ideas" is added.
                    val selectableTags = mutableListOf<SelectableTag>().apply {
                        addAll(notionTags)
                        userSelectableTags.forEach { userTag ->
                            if (!notionTags.any { notionTag ->
                                    notionTag.name.equals(userTag.name, ignoreCase = true)
                                }) {
                                add(userTag)
                            }
                        }
                    }

                    logger.fine("Created database state - id: ${database.id}, name: ${database.name}, " +
                            "Notion tags: ${notionTags.size}, User tags: ${userSelectableTags.size}, " +
                            "Combined tags: ${selectableTags.size}")

                    // The database list, the chosen database, the merged tags, the tags property
                    // and the database count, in that order.
                    CurrentDatabase(
                        databases.map { db ->
                            SelectableDatabase(id = db.id, name = db.name)
                        },
                        SelectableDatabase(id = database.id, name = database.name),
                        selectableTags,
                        tagsProperty,
                        databases.size
                    )
                }
            }.stateIn(
                scope = persistentScope,
                started = SharingStarted.Eagerly,
                initialValue = null
            )

        // Assigned only after the shared flow exists; the collector below depends on this being
        // set.
        currentDatabaseState = _currentDatabaseState

        // Republishes the database list on every repository emission, independent of which
        // database is active.
        persistentScope.launch {
            databasesRepository.getAllItemsStream().collect { databases ->
                logger.fine("Databases repository updated with ${databases.size} databases")
                _selectableDatabasesState.value = databases.map { db ->
                    SelectableDatabase(id = db.id, name = db.name)
                }
            }
        }

        // Must start after currentDatabaseState is assigned. With SharingStarted.Eagerly the first
        // value it sees may be the initial null.
        persistentScope.launch {
            // Clears the selected tags when the active database changes and loads its tags.
            currentDatabaseState.collect(CurrentDatabaseCollector(this@NoteViewModel))
        }
    }

    /**
     * The caller waits only until the upload is queued on uploadScope, not until it completes. The
     * note text and tags are cleared before the upload starts.
     */
    suspend fun onSaveNote() {
        logger.info("Starting onSaveNote")

        // First check if we can save a note and handle paywall/queueing logic
        val isPro = subscriptionService.hasAccessToProFeatures.first()
        // For free users the daily count is checked before anything else, so a blocked save leaves
        // the typed note and tags untouched.
        if (!isPro) {
            // Check note limit for non-pro users
            val notesSavedToday = notesRepository.getNotesCountSavedToday()
            // Two notes per day is the free limit. On the third attempt any visible snackbar is
            // dismissed, the paywall context is set to Review and the paywall opens.
            if (notesSavedToday >= 2) {
                logger.info("User has reached daily free notes limit ($notesSavedToday/2)")
                withContext(Dispatchers.Main) {
                    snackbarHostState.currentSnackbarData?.dismiss()
                }
                subscriptionService.setCurrentPaywallContext(PaywallContext.Review)
                analyticsService.track(SubscriptionViewOpened("Notes limit", PaywallContext.Review))
                onShowPaywall?.invoke()
                return
            }
        }

        // At this point, we know we can save the note - validate state and inputs
        val currentDb = currentDatabaseState.value
        // Without an active database the save stops here, and the note stays in the field.
        if (currentDb?.database == null) {
            logger.severe("No database selected")
            return
        }

        val currentProperty = currentDb.tagsProperty
        // Captured before clearing so the background upload and any later restore use these values
        // and not the emptied state.
        val contentToSend = note
        val selectedTags = selectedTagsState.value

        // The same limit check is repeated after reading the input, with the same paywall outcome.
        if (!isPro) {
            val notesSavedToday = notesRepository.getNotesCountSavedToday()
            if (notesSavedToday >= 2) {
                logger.info("User attempting to save 3rd note today ($notesSavedToday), showing paywall instead")
                withContext(Dispatchers.Main) {
                    snackbarHostState.currentSnackbarData?.dismiss()
                }
                subscriptionService.setCurrentPaywallContext(PaywallContext.Review)
                analyticsService.track(SubscriptionViewOpened("Notes limit", PaywallContext.Review))
                onShowPaywall?.invoke()
                return
            }
        }

        // Clear UI state first
        logger.info("Clearing note and tags")
        // Clearing happens immediately, so the field is ready for the next note while the upload
        // runs.
        note = ""
        _selectedTagsState.value = emptyList()

        try {
            // The upload runs on IO under uploadScope's SupervisorJob and continues after this
            // function returns. onCleared cancels it.
            uploadScope.launch {
                // Handle upload in background
                saveNote(
                    currentDb,
                    contentToSend,
                    currentProperty,
                    selectedTags
                )
            }
        } catch (e: Exception) {
            logger.severe("Caught exception in onSaveNote: ${e.message}")
            handleException(e, contentToSend, selectedTags)
        }

        logger.info("onSaveNote completed")
    }

    /**
     * Handles an uploaded note: it tracks the success and shows a snackbar with an open-in-Notion
     * action. It then decides on a review prompt or paywall and finally refreshes tag colours.
     * Because the snackbar call suspends, the review and paywall steps wait until the snackbar
     * closes.
     */
    internal suspend fun handleSuccess(
        currentDb: CurrentDatabase,
        selectedTags: List<SelectableTag>,
        notesSavedToday: Int,
        queuedNotesInTotal: Int,
        pageUrl: String?
    ) {
        logger.info("Note sent to Notion successfully")
        trackNoteQueued(currentDb, selectedTags, notesSavedToday,
            queuedNotesInTotal, "Uploaded", "uploaded")
        analyticsService.track(NoteView_NoteSendToNotion_Success())

        val message =
            application.applicationContext.getString(R.string.note_view_saved_popup)
        val openInNotionAction =
            application
                .applicationContext
                .getString(R.string.saved_notes_open_in_notion)

        // Suspends until the user taps the action, dismisses the snackbar or it times out.
        val snackbarResult = showSnackbarSafely(
            message = message,
            duration = SnackbarDuration.Short,
            actionLabel = openInNotionAction,
            withDismissAction = true
        )


        // Only a tap on the action opens the page. A dismissal or timeout skips to the prompt
        // logic.
        if (snackbarResult == SnackbarResult.ActionPerformed) {
            analyticsService.track(NoteView_SavedNote_OpenInNotion())
            try {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(pageUrl)).apply {
                    // Needed because the activity is started from the application context, not
                    // from an activity. Any failure to start it shows a separate error snackbar.
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                application.applicationContext.startActivity(intent)
            } catch (e: Exception) {
                val errorMsg =
                    application
                        .applicationContext
                        .getString(R.string.saved_notes_open_notion_error)
                showSnackbarSafely(
                    message = errorMsg,
                    duration = SnackbarDuration.Short,
                    withDismissAction = true
                )
            }
        }

        // Handle review prompts and paywall
        val isProUser = subscriptionService.hasAccessToProFeatures.first()
        // Branches are tested in order. Free users with a queued total other than 1 or 3 get
        // neither a review prompt nor a paywall.
        when {
            // A free user's first queued note asks for a review, but only while the stored review
            // prompt count is still 0.
            !isProUser && queuedNotesInTotal == 1 -> {
                val promptCount = preferencesService.getFirstPreference(
                    PreferenceDataStoreConstants.review_prompt_count,
                    0
                )
                if (promptCount == 0) {
                    analyticsService.track(
                        ReviewPrompt_Shown(
                            queuedNotesInTotal, "NoteView",
                            "SavedNotes"
                        )
                    )
                    try {
                        val request = reviewManager.requestReviewFlow()
                        // The listener runs later, after this function may already have moved on.
                        // Without a current activity, or if the request fails, nothing is launched
                        // and nothing is saved.
                        request.addOnCompleteListener { requestTask ->
                            if (requestTask.isSuccessful) {
                                val reviewInfo = requestTask.result
                                application.currentActivity?.let { activity ->
                                    reviewManager.launchReviewFlow(
                                        activity,
                                        reviewInfo
                                    )
                                    // Started right after the review flow is launched, not after
                                    // it finishes, and receives the prompt count read above.
                                    viewModelScope.launch { FreeUserReviewPromptSaveAction(this@NoteViewModel, promptCount)() }
                                }
                            }
                        }
                    } catch (e: Exception) {
                        logger.severe("Error showing review prompt: ${e.message}")
                    }
                }
            }

            // A free user's third queued note dismisses any snackbar and opens the paywall with
            // the Review context.
            !isProUser && queuedNotesInTotal == 3 -> {
                withContext(Dispatchers.Main) {
                    snackbarHostState.currentSnackbarData?.dismiss()
                }
                subscriptionService.setCurrentPaywallContext(PaywallContext.Review)
                analyticsService.track(
                    SubscriptionViewOpened(
                        "After third note",
                        PaywallContext.Review
                    )
                )
                onShowPaywall?.invoke()
            }

            // Pro users are asked for a review after any upload, as long as the prompt count is
            // still 0; the request follows the same path as the free-user branch.
            isProUser -> {
                val promptCount = preferencesService.getFirstPreference(
                    PreferenceDataStoreConstants.review_prompt_count,
                    0
                )
                if (promptCount == 0) {
                    analyticsService.track(
                        ReviewPrompt_Shown(
                            queuedNotesInTotal, "NoteView",
                            "ProUser"
                        )
                    )

                    try {
                        val request = reviewManager.requestReviewFlow()
                        request.addOnCompleteListener { requestTask ->
                            if (requestTask.isSuccessful) {
                                val reviewInfo = requestTask.result
                                application.currentActivity?.let { activity ->
                                    reviewManager.launchReviewFlow(
                                        activity,
                                        reviewInfo
                                    )
                                    viewModelScope.launch { ProUserReviewPromptSaveAction(this@NoteViewModel, promptCount)() }
                                }
                            }
                        }
                    } catch (e: Exception) {
                        logger.severe("Error showing review prompt: ${e.message}")
                    }
                }
            }
        }

        // Update tag colors from Notion with detailed logging
        try {
            logger.info("Starting tag colors update")
            // These returns leave handleSuccess itself, skipping the colour refresh when there is
            // no database or tags property. Because this is the last step, nothing else is
            // skipped.
            val databaseId = currentDb.database?.id ?: return
            val databaseName = currentDb.database.name
            val propertyId = currentDb.tagsProperty?.id ?: return
            updateTags(
                databaseId = databaseId,
                databaseName = databaseName,
                propertyId = propertyId,
                selectableTags = currentDb.selectableTags ?: emptyList()
            )
            logger.info("Tag colors update completed")
        } catch (e: Exception) {
            logger.severe("Error updating tag colors: ${e.message}")
        }
    }

    /**
     * Handles an upload that will be retried: it tracks the note as queued for later, then tracks
     * an error event with the reason, its details, the note length and the number of selected
     * tags, and finally shows the offline snackbar.
     */
    internal suspend fun handleRetry(
        currentDb: CurrentDatabase,
        selectedTags: List<SelectableTag>,
        notesSavedToday: Int,
        queuedNotesInTotal: Int,
        result: NoteSaveResult.ShouldBeRetried,
        noteLength: Int
    ) {
        logger.warning("Note should be retried: ${result.reason}")
        trackNoteQueued(
            currentDb, selectedTags, notesSavedToday,
            queuedNotesInTotal,
            "QueuedToTryAgainLater", "queued for later"
        )
        // The event takes the enum name of the reason, its details, the note length and the number
        // of selected tags.
        analyticsService.track(
            Note_NoteSendToNotion_Error(
                result.reason.name,
                result.details,
                noteLength,
                selectedTags.size
            )
        )

        val message = application
            .applicationContext
            .getString(R.string.note_view_warning_popup_offline)
        showSnackbarSafely(
            message = message,
            duration = SnackbarDuration.Short,
            withDismissAction = true
        )
    }

    /**
     * Handles a failure that will not be retried. It only logs and tracks the failure, and shows
     * no snackbar.
     */
    internal suspend fun handleError(
        currentDb: CurrentDatabase,
        selectedTags: List<SelectableTag>,
        notesSavedToday: Int,
        queuedNotesInTotal: Int,
        result: NoteSaveResult.ErrorWithNoPerspectives,
        noteLength: Int
    ) {
        logger.severe("Error with no perspectives: ${result.error}")
        trackNoteQueued(currentDb, selectedTags, notesSavedToday,
            queuedNotesInTotal, "FailedToQueue", "failed to queue")
        // The error's enum name fills both the reason and the details field of the event.
        analyticsService.track(
            Note_NoteSendToNotion_Error(
                result.error.name,
                result.error.name,
                noteLength,
                selectedTags.size
            )
        )
    }

    /**
     * Puts the captured note and tags back into the UI state so the user can try again, then shows
     * the failure snackbar. The exception itself is not used.
     */
    internal suspend fun handleException(
        e: Exception,
        noteContent: String,
        selectedTags: List<SelectableTag>
    ) {
        note = noteContent
        _selectedTagsState.value = selectedTags
        val message = application.applicationContext.getString(R.string.note_view_warning_popup_failed)
        showSnackbarSafely(
            message = message,
            duration = SnackbarDuration.Short,
            withDismissAction = true
        )
    }

    /**
     * Every upload outcome goes through here. The two counts are registered as analytics super
     * properties before the queued event is tracked.
     */
    private fun trackNoteQueued(
        currentDb: CurrentDatabase,
        selectedTags: List<SelectableTag>,
        notesSavedToday: Int,
        queuedNotesInTotal: Int,
        result: String,
        details: String
    ) {
        // Super properties are registered before the event is tracked, so this event already
        // carries the new counts.
        analyticsService.registerSuperProperty("notesSavedToday",
            notesSavedToday)
        analyticsService.registerSuperProperty("queuedNotesInTotal",
            queuedNotesInTotal)
        val queuedEvent = NoteView_NoteQueued(
            currentDb.databasesCount,
            currentDb.selectableTags?.size ?: 0,
            false,
            details,
            result,
            false,
            selectedTags.size,
            "App",
            currentDb.selectableTags?.size ?: 0
        )
        analyticsService.track(queuedEvent)
    }

    /**
     * Cancels only the children of both scopes. That stops the database-state sharing, the init
     * collectors and any upload still running.
     */
    override fun onCleared() {
        super.onCleared()
        persistentScope.coroutineContext.cancelChildren()
        uploadScope.coroutineContext.cancelChildren()
    }

    /**
     * Does nothing when no database is active; otherwise it hands the database id to the settings
     * navigation callback.
     */
    suspend fun configureTagsForCurrentDatabase() {
        val databaseId = _currentDatabaseState.value?.database?.id
        if (databaseId != null) {
            onOpenDatabaseSettings(databaseId)
        }
    }

    fun updateNote(input: String) {
        this.note = input
    }

    /**
     * Tags are looked up by id in availableTags, so an unknown id changes nothing. Selection
     * follows the tags property type: MULTISELECT toggles the tag, SELECT keeps at most one, and
     * any other type or a missing property leaves the selection unchanged.
     */
    fun tagIdSelected(tagId: String) {
        val updatedSelectedTags = _selectedTagsState.value.toMutableList()
        val tag = _availableTags.value.find { tag -> tag.id == tagId } ?: return
        val propertyType =
            _currentDatabaseState.value?.tagsProperty?.type

        if (propertyType == DatabasePropertyType.MULTISELECT) {
            if (updatedSelectedTags.any { it.id == tagId }) {
                updatedSelectedTags.removeAll { it.id == tagId }
            } else {
                updatedSelectedTags.add(tag)
            }

            _selectedTagsState.value = updatedSelectedTags
        } else if (propertyType == DatabasePropertyType.SELECT) {
            // In SELECT mode, tapping the selected tag clears the selection and tapping another
            // tag replaces it. For example, with [A] selected, tapping B gives [B] and tapping A
            // gives [].
            if (updatedSelectedTags.any { it.id == tagId }) {
                updatedSelectedTags.clear()
            } else {
                updatedSelectedTags.clear()
                updatedSelectedTags.add(tag)
            }

            _selectedTagsState.value = updatedSelectedTags
        }
    }

    fun showCreateTagDialog() {
        logger.fine("Create tags tapped...")
        analyticsService.track(AddTagClicked())
        
        // The dialog opens only after the pro check. Free users get the paywall with the AddTag
        // context instead.
        viewModelScope.launch {
            // Check for Pro access
            if (!subscriptionService.hasAccessToProFeatures.first()) {
                logger.info("User attempted to create tag without pro subscription")
                subscriptionService.setCurrentPaywallContext(PaywallContext.AddTag)
                analyticsService.track(SubscriptionViewOpened("TryAddTag", PaywallContext.AddTag))
                onShowPaywall?.invoke()
                return@launch
            }
            
            // Show tag creation dialog
            _showCreateTagDialog.value = true
        }
    }
    
    /**
     * Saved notes are a pro feature. Free users see the paywall with the SavedNotes context, and
     * pro users go to the onOpenSavedNotes callback.
     */
    fun openSavedNotes() {
        logger.fine("Open saved notes tapped...")
        analyticsService.track(OpenSavedNotesClicked())
        
        viewModelScope.launch {
            // Check for Pro access
            if (!subscriptionService.hasAccessToProFeatures.first()) {
                logger.info("User attempted to open saved notes without pro subscription")
                subscriptionService.setCurrentPaywallContext(PaywallContext.SavedNotes)
                analyticsService.track(SubscriptionViewOpened("SavedNotes", PaywallContext.SavedNotes))
                onShowPaywall?.invoke()
                return@launch
            }
            
            // Call the provided callback to handle actual navigation
            onOpenSavedNotes?.invoke()
        }
    }

    /**
     * Also clears the draft name, so the next opening of the dialog starts empty.
     */
    fun hideCreateTagDialog() {
        logger.fine("Hiding create tag dialog")
        _showCreateTagDialog.value = false
        _newTagName.value = ""
    }

    fun updateNewTagName(name: String) {
        _newTagName.value = name
    }

    /**
     * Creates a user tag for the active database's tags property and selects it right away. Each
     * exit path hides the dialog. A duplicate name and a storage failure also show a snackbar,
     * while a missing database, a missing property or an invalid name only log.
     */
    suspend fun createNewTag() {
        val currentDb = currentDatabaseState.value
        val property = currentDb?.tagsProperty
        val database = currentDb?.database

        val tagName = newTagName.value.trim()
        logger.fine("Creating new tag: '$tagName' for database ${database?.id}:${database?.name}")

        if (database == null || property == null) {
            logger.severe("Missing required data for tag creation")
            hideCreateTagDialog()
            return
        }

        // After trimming, the name must be 1 to 40 characters. An invalid name closes the dialog
        // without any message to the user.
        if (tagName.isEmpty() || tagName.length > 40) {
            logger.severe("Invalid tag name - length: ${tagName.length}")
            hideCreateTagDialog()
            return
        }

        // Check if tag already exists (case-insensitive)
        if (_availableTags.value.any { it.name.trim().equals(tagName, ignoreCase = true) }) {
            // Both sides are trimmed and compared ignoring case, so " work " clashes with an
            // existing "Work".
            logger.fine("Tag '$tagName' already exists")
            val message = application.applicationContext.getString(
                R.string.tag_already_exists, tagName)
            showSnackbarSafely(
                message = message,
                duration = SnackbarDuration.Short,
                withDismissAction = true
            )
            hideCreateTagDialog()
            return
        }

        // Get workspace ID from preferences
        val workspaceId = preferencesService.getFirstPreference(
            PreferenceDataStoreConstants.workspace_id_preferences_key,
            ""
        )

        // Any exception from storage closes the dialog and shows the general error snackbar. In
        // that case the selection is left untouched.
        try {
            // Save to storage
            val userCreatedTag = userCreatedTagsRepository.createTag(
                tagName,
                database.id,
                property.id,
                workspaceId
            )
            logger.fine("Tag created successfully - id: ${userCreatedTag.id}")

            // Gray matches the colour the database-state combine gives every user-created tag.
            val newTag = SelectableTag(
                id = userCreatedTag.id,
                name = userCreatedTag.name,
                color = NotionColor("gray")
            )
            logger.fine("Created new SelectableTag - id: ${newTag.id}, name: ${newTag.name}")

            // Update selected tags immediately
            val updatedSelectedTags = _selectedTagsState.value.toMutableList()
            val currentPropertyType = property.type
            logger.fine("Current property type: $currentPropertyType")
            logger.fine("Current selected tags before update: ${updatedSelectedTags.map { it.id }}")

            // MULTISELECT appends the new tag and SELECT replaces the selection with it. For any
            // other property type the new tag is created but not selected.
            if (currentPropertyType == DatabasePropertyType.MULTISELECT) {
                logger.fine("Adding tag to MULTISELECT property")
                updatedSelectedTags.add(newTag)
            } else if (currentPropertyType == DatabasePropertyType.SELECT) {
                logger.fine("Setting tag for SELECT property")
                updatedSelectedTags.clear()
                updatedSelectedTags.add(newTag)
            }

            logger.fine("Selected tags after update: ${updatedSelectedTags.map { it.id }}")
            // A fresh list is published so that state-flow observers see a new value.
            _selectedTagsState.value = updatedSelectedTags.toList()
            logger.fine("_selectedTagsState updated - current value: ${_selectedTagsState.value.map { it.id }}")

            // Track new tag creation
            analyticsService.track(NewTagCreated())

            hideCreateTagDialog()
        } catch (e: Exception) {
            logger.severe("Error creating tag")
            logger.severe(e.toString())
            hideCreateTagDialog()
            val message = application.applicationContext.getString(R.string.general_error)
            showSnackbarSafely(
                message = message,
                duration = SnackbarDuration.Short,
                withDismissAction = true
            )
        }
    }
    
    /**
     * Returns the subscription service's flow itself, so the route observes the same pro status
     * the view model checks.
     */
    fun isProUserState(): StateFlow<Boolean> {
        return subscriptionService.hasAccessToProFeatures
    }

    /**
     * Updates the colour field of the given SelectableTag objects in place, matching tags by exact
     * name against the stored options of the tags property. The objects are the ones held in the
     * current-database state, so no new state value is emitted. Errors are logged and rethrown to
     * handleSuccess.
     */
    private suspend fun updateTags(
        databaseId: String,
        databaseName: String,
        propertyId: String,
        selectableTags: List<SelectableTag>
    ) {
        val startTime = System.currentTimeMillis()
        logger.info("Starting tag update for database: $databaseName ($databaseId)")
        logger.info("Current selectable tags: ${selectableTags.joinToString { "${it.name}(${it.color})" }}")

        try {
            // Get current database state
            val database = databasesRepository.getItemStream(databaseId).first()
            // If the database or its tags property is gone, nothing changes.
            if (database == null) {
                logger.severe("Database $databaseId not found")
                return
            }
            val tagsProperty = database.properties.find { it.id == propertyId }
            if (tagsProperty == null) {
                logger.severe("Tags property $propertyId not found in database $databaseId")
                return
            }

            // Get current database tags (empty list if options are null)
            val databaseTags = tagsProperty.options ?: emptyList()
            logger.info("Retrieved database tags: ${databaseTags.joinToString { "${it.name}(${it.color})" }}")

            // Create a map of existing database tags (name -> tag)
            val existingTags = databaseTags.associateBy { it.name }
            // The map keys are exact, case-sensitive names. If two options share a name,
            // associateBy keeps the last one.
            logger.info("Existing tags map: ${existingTags.map { "${it.key}(${it.value.color})" }}")

            // Update selected tag colors based on what exists in the database
            selectableTags.forEach { selectedTag ->
                val existingTag = existingTags[selectedTag.name]
                if (existingTag != null) {
                    logger.info("Tag ${selectedTag.name} exists in Notion with color ${existingTag.color}")
                    // Colours are compared after converting both to their light-scheme colour, and
                    // only differing tags are reassigned.
                    val currentColor = selectedTag.color.getKotlinColor(ColorScheme.LIGHT)
                    val existingColor = NotionColor(existingTag.color.name).getKotlinColor(ColorScheme.LIGHT)
                    
                    if (currentColor != existingColor) {
                        logger.info("Updating tag ${selectedTag.name} color to ${existingTag.color.name}")
                        selectedTag.color = NotionColor(existingTag.color.name)
                    }
                } else {
                    logger.info("Tag ${selectedTag.name} doesn't exist in Notion, creating with default color")
                }
            }

            // Verify all updates
            val finalDatabase = databasesRepository.getItemStream(databaseId).first()
            // A second read of the stored options repeats the comparison, so these object colours
            // end up matching the latest stored values.
            val finalTagsProperty = finalDatabase?.properties?.find { it.id == propertyId }
            val finalTags: List<DatabasePropertyOption> = finalTagsProperty?.options ?: emptyList()
            logger.info("Updated database tags: ${finalTags.joinToString { "${it.name}(${it.color})" }}")
            
            // Final verification of all tag colors
            selectableTags.forEach { tag ->
                val updatedTag = finalTags.find { it.name == tag.name }
                if (updatedTag != null) {
                    val currentColor = tag.color.getKotlinColor(ColorScheme.LIGHT)
                    val updatedColor = NotionColor(updatedTag.color.name).getKotlinColor(ColorScheme.LIGHT)
                    
                    // Tags with no stored option of the same name keep their current colour.
                    if (currentColor != updatedColor) {
                        logger.info("Final color update for ${tag.name} to ${updatedTag.color.name}")
                        tag.color = NotionColor(updatedTag.color.name)
                    }
                }
            }
            
            val endTime = System.currentTimeMillis()
            logger.info("Tag update completed in ${endTime - startTime}ms")
            logger.info("Final tag states: ${selectableTags.joinToString { "${it.name}(${it.color})" }}")

        } catch (e: Exception) {
            // Rethrown so that handleSuccess logs the tag-colour failure as well.
            logger.severe("Error updating tags for database $databaseName: ${e.message}")
            throw e
        }
    }

    /**
     * The edit sentinel opens database editing instead of switching. Ids not in the selectable
     * list are logged and ignored.
     */
    fun onSelectedDatabase(id: String) {
        if (id == EDIT_DATABASES_DROPDOWN_OPTION) {
            logger.info("User selected edit databases option")
            onEditDatabases()
            return
        }

        val selectedDatabase =
            _selectableDatabasesState.value.find { database ->
                database.id == id
            }

        if (selectedDatabase == null) {
            logger.severe("Database not found - id: $id")
            return
        }

        logger.info("Switching to database: ${selectedDatabase.id}:${selectedDatabase.name}")
        // Only the last-active preference is written. The combine in init reads that preference,
        // recomputes the current database and so applies the switch.
        viewModelScope.launch {
            preferencesService.putPreference(
                PreferenceDataStoreConstants.LAST_ACTIVE_DATABASE_ID,
                selectedDatabase.id
            )
        }
    }

    /**
     * Simply calls the given callback; no pro check or analytics is done here.
     */
    fun onShowSavedNotes(onSavedNotes: () -> Unit) {
        onSavedNotes()
    }
    
    fun hideConfetti() {
        _showConfetti.value = false
    }
    
    /**
     * A successful claim hides the offer and starts the confetti. A failed or throwing claim only
     * logs, and the offer stays visible.
     */
    suspend fun claimBetaTesterOffer() {
        logger.fine("Claiming beta tester offer...")
        try {
            val success = subscriptionService.claimBetaTesterFreeMonth()
            if (success) {
                logger.fine("Beta tester offer claimed successfully")
                _showBetaTesterOffer.value = false
                _showConfetti.value = true
            } else {
                logger.severe("Failed to claim beta tester offer")
            }
        } catch (e: Exception) {
            logger.severe("Error claiming beta tester offer: ${e.message}")
        }
    }
}

/**
 * Used as the id of the edit-databases entry in the database dropdown and compared in
 * onSelectedDatabase; it must not collide with a real database id.
 */
const val EDIT_DATABASES_DROPDOWN_OPTION = "edit-databases-option"

/**
 * Connects NoteViewModel to NoteScreen. It passes most state as flows for the screen to collect,
 * collects only the pro flag and the limit text here, and wraps the view model's methods as
 * handlers.
 */
@Composable
fun NoteRoute(
    openSettings: () -> Unit,
    openSavedNotes: () -> Unit,
    onEditDatabases: () -> Unit,
    onOpenDatabaseSettings: (String) -> Unit,
    snackbarHostState: SnackbarHostState,
    onShowPaywall: () -> Unit,
) {  
    // viewModel returns the existing instance for this owner on later recompositions, so the
    // factory and the callbacks it captures are used only when the instance is first created.
    val viewModel: NoteViewModel = viewModel(
        factory = NoteViewModelFactory(
            onEditDatabases = onEditDatabases,
            onOpenDatabaseSettings = onOpenDatabaseSettings,
            snackbarHostState = snackbarHostState,
            onShowPaywall = onShowPaywall,
            onOpenSavedNotes = openSavedNotes
        )
    )

    // Collect the isPro state directly in the route
    val isPro by viewModel.isProUserState().collectAsState()
    
    // Extract all needed values from the ViewModel
    val note = viewModel.note
    val selectableDatabases = viewModel.selectableDatabasesState
    val currentDatabase = viewModel.currentDatabaseState
    // The screen receives only the ids of the selected tags, collected in the view model's scope
    // and starting from an empty list.
    val selectedTags = viewModel.selectedTagsState.map { tags -> 
        tags.map { it.id }
    }.stateIn(
        viewModel.viewModelScope, 
        SharingStarted.Eagerly, 
        emptyList()
    )
    val showCreateTagDialog = viewModel.showCreateTagDialog
    val newTagName = viewModel.newTagName
    val availableTags = viewModel.availableTags
    
    // Collected here so that notesLimitText.value below is a plain string for the screen.
    val notesLimitText = viewModel.notesLimitText.collectAsState()

    val showConfetti = viewModel.showConfetti
    val showBetaOffer = viewModel.showBetaTesterOffer
    val betaTesterOfferExpirationDate = viewModel.betaTesterOfferExpirationDate
    
    // Create event handlers directly in the route
    val onSelectedDatabase = { databaseId: String -> viewModel.onSelectedDatabase(databaseId) }
    val onUpdateNote = { newNote: String -> viewModel.updateNote(newNote) }
    val onToggleTag = { tagId: String -> viewModel.tagIdSelected(tagId) }
    // Launches the save in the view model's scope and returns at once, so the screen never waits
    // for the limit check or the upload.
    val onSaveNote: suspend () -> Unit = { viewModel.viewModelScope.launch { viewModel.onSaveNote() }; Unit }
    val onOpenSavedNotes = { viewModel.openSavedNotes() }
    // The settings navigation runs from a coroutine in the view model's scope, not from the
    // caller's coroutine.
    val onConfigureTags: suspend () -> Unit = {
        viewModel.viewModelScope.launch {
            viewModel.configureTagsForCurrentDatabase()
        }
    }
    val onShowCreateTagDialog = { viewModel.showCreateTagDialog() }
    val onHideCreateTagDialog = { viewModel.hideCreateTagDialog() }
    val onUpdateNewTagName = { name: String -> viewModel.updateNewTagName(name) }
    // Tag creation and the beta claim are launched the same way and outlive the calling
    // composable.
    val onCreateTag: suspend () -> Unit = { viewModel.viewModelScope.launch { viewModel.createNewTag() } }
    val onHideConfetti = { viewModel.hideConfetti() }
    val onClaimBetaTesterOffer: suspend () -> Unit = { viewModel.viewModelScope.launch { viewModel.claimBetaTesterOffer() } }
    // showAllDatabases follows the pro flag collected above, so the screen shows every database
    // only to pro users.
    NoteScreen(
        onSelectedDatabase = onSelectedDatabase,
        note = note,
        onNoteChange = onUpdateNote,
        onToggleTag = onToggleTag,
        onSaveNote = onSaveNote,
        openSettings = openSettings,
        openSavedNotes = onOpenSavedNotes,
        openEditDatabases = onEditDatabases,
        configureTagsForCurrentDatabase = onConfigureTags,
        selectableDatabasesState = selectableDatabases,
        currentDatabaseState = currentDatabase,
        selectedTagsState = selectedTags,
        showCreateTagDialog = showCreateTagDialog,
        newTagName = newTagName,
        onShowCreateTagDialog = onShowCreateTagDialog,
        onHideCreateTagDialog = onHideCreateTagDialog,
        onUpdateNewTagName = onUpdateNewTagName,
        onCreateNewTag = onCreateTag,
        availableTags = availableTags,
        notesLimitText = notesLimitText.value,
        showConfetti = showConfetti,
        onConfettiFinished = onHideConfetti,
        showAllDatabases = isPro,
        showBetaOffer = showBetaOffer,
        betaExpirationDate = betaTesterOfferExpirationDate,
        onClaimBetaOffer = onClaimBetaTesterOffer,
    )
}
