/*
 * Runs the onboarding step that connects to Notion. The view model combines the Notion service's
 * database flag, auth state and shared-pages count. On each emission it either moves onboarding
 * forward, or opens section 4 and shows a long snackbar explaining what went wrong. Because the
 * flow uses SharingStarted.Eagerly, these reactions start when the view model is built, even if
 * nothing collects the result. OnboardingConnectRoute gets the view model through its factory,
 * collects the expanded index and auth state, and passes remembered callbacks into the screen. The
 * caller's snackbar host and onNext are held by the view model, so its side effects act on the
 * caller's UI.
 */
package com.example.compose.jetsurvey.onboarding.connect

import android.content.Context
import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHostState
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.compose.jetsurvey.R
import com.example.compose.jetsurvey.services.IAnalyticsService
import com.example.compose.jetsurvey.services.INotionService
import com.example.compose.jetsurvey.services.IPreferencesService
import com.example.compose.jetsurvey.services.ISubscriptionService
import com.example.compose.jetsurvey.services.NotionAuthState
import com.example.compose.jetsurvey.services.Onboarding_ConnectToNotion_ButtonTappedEvent
import com.example.compose.jetsurvey.services.Onboarding_ConnectToNotion_Error_NoDatabasesSelected
import com.example.compose.jetsurvey.services.Onboarding_ConnectToNotion_Support_ButtonTappedEvent
import com.example.compose.jetsurvey.services.Onboarding_ConnectToNotion_ViewAppear
import com.example.compose.jetsurvey.services.PreferenceDataStoreConstants
import com.example.compose.jetsurvey.services.UserAuthState
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.lifecycle.viewmodel.compose.viewModel

class OnboardingConnectViewModel(
    val context: Context,
    val notionService: INotionService,
    private val analyticsService: IAnalyticsService,
    private val preferencesService: IPreferencesService,
    private val subscriptionService: ISubscriptionService,
    private val snackbarHostState: SnackbarHostState,
    onNext: () -> Unit
) : ViewModel() {

    /**
     * Runs once per view model instance, so the view-appear event is not tracked again on
     * recomposition or when the same stored instance is reused.
     */
    init {
        analyticsService.track(Onboarding_ConnectToNotion_ViewAppear())
    }

    /**
     * Index of the open section, or null when none is open. The auth-state reactions set it to 4,
     * and the screen can change it through setExpandedIndex.
     */
    private val _expandedIndex: MutableStateFlow<Int?> = MutableStateFlow(null)
    val expandedIndex = _expandedIndex.asStateFlow()

    val authState = notionService.authState

    // The auth state of the previous emission
    private var lastAuthState: NotionAuthState? = null

    /**
     * hasDatabases is combined only so its changes re-run the checks; its value is ignored. Each
     * emission repeats the side effects for the current auth state, except those of
     * AUTHENTICATEDWITHDATABASES (the step forward), which run only when the state has just become it.
     */
    private val _currentState =
        combine(
            notionService.hasDatabases,
            notionService.authState,
            notionService.sharedPagesCount
        )
        { _, authState, sharedPagesCount ->
            val previousAuthState = lastAuthState
            // Updated before any branch runs, so the next emission compares against this one. For
            // example, if two AUTHENTICATEDWITHDATABASES emissions arrive because hasDatabases
            // changed, the first sees null or another state and moves forward, while the second
            // sees the same state and does nothing.
            lastAuthState = authState.authState
            if (authState.authState == NotionAuthState.AUTHENTICATEDWITHDATABASES && previousAuthState != NotionAuthState.AUTHENTICATEDWITHDATABASES) {
                // we got a successful auth - make sure there is no snackbar showing
                snackbarHostState.currentSnackbarData?.dismiss()

                // Called synchronously inside the transform, so navigation starts before the
                // launched coroutine below has written the preferences.
                onNext.invoke()

                viewModelScope.launch {
                    preferencesService.putPreference(
                        PreferenceDataStoreConstants.did_finish_onboarding_key, true
                    )
                    // Runs after the finished flag is stored, since both calls share one coroutine
                    // and run in order.
                    subscriptionService.setOnboardingCompletedVersion("1.0")
                }
            } else if (authState.authState == NotionAuthState.AUTHENTICATEDWITHOUTDATABASES && sharedPagesCount != null) {
                // This branch needs a known pages count; while the count is null, the emission
                // falls through to Unit, and the check runs again when the count arrives.
                setExpandedIndex(4)
                viewModelScope.launch {
                    snackbarHostState.currentSnackbarData?.dismiss()
                    analyticsService.track(
                        Onboarding_ConnectToNotion_Error_NoDatabasesSelected(
                            pagesSelected = sharedPagesCount?.hasPages ?: false
                        )
                    )
                    // False gives the no-pages message, while true gives the message for pages
                    // shared without databases.
                    if (sharedPagesCount?.hasPages == false) {
                        snackbarHostState.showSnackbar(
                            context.getString(R.string.onboarding_connect_nodatabasesnopages),
                            duration = SnackbarDuration.Long
                        )
                    } else {
                        snackbarHostState.showSnackbar(
                            context.getString(R.string.onboarding_connect_nodatabasesbutpages),
                            duration = SnackbarDuration.Long
                        )
                    }
                }
            } else if (authState.authState == NotionAuthState.ERROR) {
                // Errors open the same section as the no-databases case.
                setExpandedIndex(4)
                viewModelScope.launch {
                    snackbarHostState.currentSnackbarData?.dismiss()
                    // Uses the error type's own message when there is one, and otherwise the
                    // generic onboarding error string.
                    snackbarHostState.showSnackbar(
                        authState.errorType?.toUserFriendlyMessage(context) ?: context.getString(R.string.onboarding_connect_error),
                        duration = SnackbarDuration.Long
                    )
                }
            } else {
                // Other states cause no side effects; the state value is just Unit.
                Unit
            }
        }.stateIn(viewModelScope, SharingStarted.Eagerly, null)

    fun setExpandedIndex(index: Int?) {
        _expandedIndex.value = index
    }

    fun onBack(onBack: () -> Unit) {
        onBack()
    }

    fun onDuplicateTemplate(onDuplicateTemplate: () -> Unit) {
        onDuplicateTemplate()
    }

    fun onSupportButtonTapped(authState: NotionAuthState) {
        analyticsService.track(Onboarding_ConnectToNotion_Support_ButtonTappedEvent(authState))
    }

    /**
     * The dismiss happens first so a snackbar left over from a previous failure is gone before the
     * new authorisation starts. It is suspend so the screen can call it from its own coroutine.
     */
    suspend fun connectToNotion() {
        snackbarHostState.currentSnackbarData?.dismiss()
        analyticsService.track(Onboarding_ConnectToNotion_ButtonTappedEvent())
        notionService.authorizeWithNotion(context = context)
    }
}

@Composable
fun OnboardingConnectRoute(
    context: Context,
    onBack: () -> Unit,
    onNext: () -> Unit,
    snackbarHostState: SnackbarHostState
) {
    // The factory is only used when no stored instance exists, so the context, onNext and snackbar
    // host passed on later recompositions do not replace the ones captured at creation.
    val viewModel: OnboardingConnectViewModel = viewModel(
        factory = OnboardingConnectViewModelFactory(context, onNext, snackbarHostState)
    )
    val expandedIndex by viewModel.expandedIndex.collectAsState()
    OnboardingConnectScreen(
        onBack = remember(viewModel, onBack) {
            // This wrapper is keyed on onBack as well, so a new onBack lambda gives a new wrapper.
            // The other wrappers are keyed only on the view model.
            fun() {
                viewModel.onBack(onBack)
            }
        },
        connectToNotion = remember(viewModel) {
            suspend {
                viewModel.connectToNotion()
            }
        },
        authState = viewModel.authState.collectAsState().value,
        expandedIndex = expandedIndex,
        onExpandedIndexChanged = remember(viewModel) {
            fun(index: Int?) {
                viewModel.setExpandedIndex(index)
            }
        },
        onSupportButtonTapped = remember(viewModel) {
            fun(authState: NotionAuthState) {
                viewModel.onSupportButtonTapped(authState)
            }
        }
    )
}
