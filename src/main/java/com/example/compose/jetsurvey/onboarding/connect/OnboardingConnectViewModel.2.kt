package com.example.compose.jetsurvey.onboarding.connect

import android.content.Context
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.lifecycle.viewmodel.compose.viewModel
import com.example.compose.jetsurvey.services.NotionAuthState

@Composable
fun OnboardingConnectRoute(
    context: Context,
    onBack: () -> Unit,
    onNext: () -> Unit,
    snackbarHostState: SnackbarHostState
) {
    // The factory runs only when no view model exists yet for this owner, so later recompositions
    // keep the first context, onNext and snackbarHostState.
    val viewModel: OnboardingConnectViewModel = viewModel(
        factory = OnboardingConnectViewModelFactory(context, onNext, snackbarHostState)
    )
    val expandedIndex by viewModel.expandedIndex.collectAsState()
    OnboardingConnectScreen(
        onBack = remember(viewModel, onBack) {
            fun() {
                viewModel.onBack(onBack)
            }
        },
        onConnect = remember(viewModel) {
            suspend {
                viewModel.connectToNotion()
            }
        },
        authUrlFlow = viewModel.authState.collectAsState().value,
        expandedIndex = expandedIndex,
        onStackCardTapped = remember(viewModel) {
            fun(index: Int?) {
                viewModel.setExpandedIndex(index)
            }
        },
        onSupportBadgeTapped = remember(viewModel) {
            fun(authState: NotionAuthState) {
                viewModel.onSupportButtonTapped(authState)
            }
        }
    )
}
