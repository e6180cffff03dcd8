/*
 * Sets up the process-wide application object. onCreate builds the AppDataContainer, publishes
 * itself through the static instance, and records the most recently resumed activity. That
 * activity is held weakly and dropped when it is destroyed, so currentActivity may be null.
 */
package com.example.compose.jetsurvey

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.example.compose.jetsurvey.storage.models.AppContainer
import com.example.compose.jetsurvey.storage.models.AppDataContainer
import java.lang.ref.WeakReference

class InstantNotionApplication : Application() {

    /**
     * Assigned in onCreate; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var container: AppContainer
    
    // Track the currently resumed activity
    private var currentActivityRef: WeakReference<Activity>? = null
    
    val currentActivity: Activity?
        get() = currentActivityRef?.get()
    
    override fun onCreate() {
        super.onCreate()
        container = AppDataContainer(this)
        instance = this
        
        // Register activity lifecycle callbacks
        registerActivityLifecycleCallbacks(object : ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityResumed(activity: Activity) {
                currentActivityRef = WeakReference(activity)
            }
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {
                // Clears only when the destroyed activity is the recorded one, so destroying a
                // background activity keeps the reference to the resumed one.
                if (currentActivityRef?.get() == activity) {
                    currentActivityRef = null
                }
            }
        })
    }
    
    companion object {
        lateinit var instance: InstantNotionApplication
            private set
    }
}
