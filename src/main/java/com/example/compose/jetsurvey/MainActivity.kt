package com.example.compose.jetsurvey

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.WindowManager
import androidx.activity.compose.setContent
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.SideEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.graphics.toArgb
import androidx.core.view.WindowCompat
import com.example.compose.jetsurvey.services.App_OpenedByUrl
import com.example.compose.jetsurvey.services.NotionAuthState
import com.example.compose.jetsurvey.theme.InstantNotionTheme
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class MainActivity : AppCompatActivity() {

    // How the activity was started
    enum class LaunchType {
        NORMAL,         // Regular app launch
        URL_CALLBACK    // Launched from a URL
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Allow the activity to be shown over the lock screen
        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED)

        // The auth state is read once, so recomposition never changes the start destination or the
        // onboarding flags for this activity instance.
        val container = InstantNotionApplication.instance.container
        val authState = container.notionService.authState.value
        
        // Check if we're launching from a deep link
        val launchType = if (intent?.action == Intent.ACTION_VIEW && intent.data != null) {
            LaunchType.URL_CALLBACK
        } else {
            LaunchType.NORMAL
        }

        setContent {
            InstantNotionTheme {
                // A surface container using the 'background' color from the theme
                val backgroundColor = MaterialTheme.colorScheme.background
                // Runs after each successful composition so the status bar follows the theme
                // background. Dark icons are used when luminance is above 0.5.
                SideEffect {
                    window.statusBarColor = backgroundColor.toArgb()
                    WindowCompat.getInsetsController(window, window.decorView)
                        .isAppearanceLightStatusBars = backgroundColor.luminance() > 0.5
                }
                Surface(
                    modifier = Modifier.fillMaxSize(),
                    color = MaterialTheme.colorScheme.background
                ) {
                    // Once user finishes onboarding we start in the note feature directly
                    val startDestination = when {
                        authState.didFinishOnboarding -> Destinations.NOTE_FEATURE  /* NOTE TAKING FEATURE */
                        else -> Destinations.ONBOARDING_FEATURE
                    }
                    
                    // Check if we're starting onboarding or completing it
                    val isStartingOnboarding = authState.authState == NotionAuthState.STARTEDFIRSTCONNECT
                    val isFinishingOnboarding = authState.authState == NotionAuthState.AUTHENTICATEDWITHOUTDATABASES
                    
                    InstantNotionNavigationHost(
                        startFeature = startDestination,
                        container = container,
                        didStartAuth = isStartingOnboarding || isFinishingOnboarding,
                        didFinishOnboarding = authState.didFinishOnboarding,
                        launchType = launchType  // Pass the launch type to the navigation host
                    )
                }
            }
        }
        
        // Handle any pending auth callback intent
        handleIntent(intent)
    }
    
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        handleIntent(intent)
    }
    
    private fun handleIntent(intent: Intent) {
        if (intent.action == Intent.ACTION_VIEW) {
            val uri = intent.data
            
            // Track the App_OpenedByUrl event with the anonymized URL
            try {
                val container = InstantNotionApplication.instance.container
                
                // Anonymize the URL so the auth code isn't tracked in full
                val anonymizedUrl = uri?.let { anonymizeUri(uri) } ?: ""
                
                container.analyticsService.track(App_OpenedByUrl(anonymizedUrl))
            } catch (e: Exception) {
                Log.e("MainActivity", "Failed to track App_OpenedByUrl event", e)
            }
            
            if (uri != null) {
                // Process in a coroutine
                CoroutineScope(Dispatchers.IO).launch {
                    val container = InstantNotionApplication.instance.container
                    container.notionService.handleNotionRedirect(uri)
                }
            }
        }
    }
    
    /**
     * Anonymizes a URI by keeping everything but the auth code parameter,
     * of which only the first 5 characters are preserved.
     */
    private fun anonymizeUri(uri: Uri): String {
        return try {
            val code = uri.getQueryParameter("code")
            if (code != null) {
                // Keep only first 5 chars of auth code
                val shortenedCode = code.take(5) + "..."
                // Example: ?state=x&code=abcdef123 becomes ?state=x&code=abcde..., with code moved
                // to the end. Codes of five characters or fewer are kept whole, followed by "...".
                val builder = uri.buildUpon().clearQuery()
                
                // Add back all other query parameters
                uri.queryParameterNames.forEach { name ->
                    if (name != "code") {
                        uri.getQueryParameters(name).forEach { value ->
                            builder.appendQueryParameter(name, value)
                        }
                    }
                }
                
                // Add code with shortened value
                builder.appendQueryParameter("code", shortenedCode)
                builder.build().toString()
            } else {
                // Without a code parameter the URI is tracked unchanged.
                uri.toString()
            }
        } catch (e: Exception) {
            // Any failure, such as getQueryParameter on an opaque non-hierarchical URI, yields
            // "unknown" so the raw URL is never tracked.
            Log.e("MainActivity", "Failed to anonymize URI", e)
            "unknown"
        }
    }
}
