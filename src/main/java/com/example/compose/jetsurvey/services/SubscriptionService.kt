package com.example.compose.jetsurvey.services

import android.content.Context
import android.util.Log
import com.revenuecat.purchases.CustomerInfo
import com.revenuecat.purchases.EntitlementInfo
import com.revenuecat.purchases.Purchases
import com.revenuecat.purchases.PurchasesConfiguration
import com.revenuecat.purchases.PurchasesError
import com.revenuecat.purchases.interfaces.ReceiveCustomerInfoCallback
import com.revenuecat.purchases.models.StoreTransaction
import com.revenuecat.purchases.ui.revenuecatui.PaywallListener
import java.util.Date
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * Subscription service backed by RevenueCat
 */
class SubscriptionService(
    private val context: Context,
    private val preferencesService: IPreferencesService
) : ISubscriptionService {

    /**
     * SupervisorJob keeps one failed launch from cancelling the other jobs in this scope.
     */
    private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())

    // Expose two distinct flows for different purposes
    private val _hasAccessToProFeatures = MutableStateFlow(false)
    /**
     * Only read-only views are exposed. All writes go through the private mutable flows.
     */
    override val hasAccessToProFeatures = _hasAccessToProFeatures.asStateFlow()
    
    private val _subscriptionStatus = MutableStateFlow(SubscriptionStatus.FREE)
    override val subscriptionStatusFlow = _subscriptionStatus.asStateFlow()

    private val _customerInfo = MutableStateFlow<CustomerInfo?>(null)
    override val customerInfo = _customerInfo.asStateFlow()

    companion object {
        // RevenueCat API Key for Android
        const val REVENUECAT_API_KEY = "goog_REVENUECAT_API_KEY_PLACEHOLDER"
        const val PRO_ENTITLEMENT = "pro"
        
        // Daily note limits
        // Two free notes per day for free users
        const val MAX_FREE_NOTES_PER_DAY = 2
        // Paywall appears after 2 notes
        const val NOTES_BEFORE_PAYWALL = 2
        // Default 1-month beta tester free pass duration (30 days)
        const val DEFAULT_FREE_MONTH_DURATION_MINUTES = 30 * 24 * 60
    }

    /**
     * While this is null, every analytics call here is skipped.
     */
    private var analyticsService: IAnalyticsService? = null

    // Track if we've received actual RevenueCat data (not just cached)
    private var hasReceivedRevenueCatData = false

    init {
        // Load cached value immediately (non-blocking) on background thread
        scope.launch {
            // Only use cached value if we haven't received RevenueCat data yet
            if (hasReceivedRevenueCatData) {
                Log.d("SubscriptionService", "Skipped cached value - RevenueCat data already received")
                return@launch
            }
            
            val cachedHasAccess = preferencesService.getFirstPreference(
                PreferenceDataStoreConstants.has_access_to_pro_features_key, 
                false
            )
            val cachedStatus = preferencesService.getFirstPreference(
                PreferenceDataStoreConstants.subscription_status_key,
                ""
            )
            
            // Migrate: If cache is empty but we have is_pro_user_key, use it
            val isProUser = preferencesService.getFirstPreference(
                PreferenceDataStoreConstants.is_pro_user_key,
                false
            )
            
            // An empty status string marks the older cache layout, so access then comes from
            // is_pro_user_key and the newer access flag is ignored.
            val finalHasAccess = if (cachedStatus.isEmpty()) isProUser else cachedHasAccess
            
            // Parse cached status or derive from isProUser
            val finalStatus = if (cachedStatus.isNotEmpty()) {
                try {
                    SubscriptionStatus.valueOf(cachedStatus)
                } catch (e: Exception) {
                    // valueOf throws for a name that matches no enum constant. In that case the
                    // status is rebuilt from the access flag, so it can never be TRIAL here.
                    if (finalHasAccess) SubscriptionStatus.ACTIVE else SubscriptionStatus.FREE
                }
            } else {
                // Check if it's trial
                val inFreeMonth = isInBetaTesterFreeMonth()
                // TRIAL takes precedence over ACTIVE when the old pro flag and an unexpired free
                // month are both present.
                if (isProUser && inFreeMonth) {
                    SubscriptionStatus.TRIAL
                } else if (isProUser) {
                    SubscriptionStatus.ACTIVE
                } else {
                    SubscriptionStatus.FREE
                }
            }
            
            _hasAccessToProFeatures.value = finalHasAccess
            _subscriptionStatus.value = finalStatus
            
            // Save migrated values if we migrated from old format
            if (cachedStatus.isEmpty()) {
                // Writing both keys means later launches find a non-empty status and take the
                // valueOf branch instead of migrating again.
                preferencesService.putPreference(
                    PreferenceDataStoreConstants.has_access_to_pro_features_key,
                    finalHasAccess
                )
                preferencesService.putPreference(
                    PreferenceDataStoreConstants.subscription_status_key,
                    finalStatus.name
                )
            }
            
            Log.d("SubscriptionService", "Initialized with cached hasAccess: $finalHasAccess, subscriptionStatus: $finalStatus")
        }
        
        // launch returns immediately, so RevenueCat is configured while the cached values are
        // still loading.
        configureRevenueCat()
    }

    private fun configureRevenueCat() {
        val configuration = PurchasesConfiguration.Builder(context, REVENUECAT_API_KEY).build()
        // Purchases.configure must run before Purchases.sharedInstance is used in
        // checkSubscriptionStatus.
        Purchases.configure(configuration)
        
        // Check subscription status on launch
        checkSubscriptionStatus()
    }
    
    /**
     * Check if user is in 1-month beta tester free pass period
     */
    private suspend fun isInBetaTesterFreeMonth(): Boolean {
        val claimed = preferencesService.getFirstPreference(
            PreferenceDataStoreConstants.beta_tester_free_month_claimed,
            false
        )
        if (!claimed) return false
        
        val expiresAtStr = preferencesService.getFirstPreference(
            PreferenceDataStoreConstants.beta_tester_free_month_expires_at,
            ""
        )
        if (expiresAtStr.isEmpty()) return false
        
        val expiresAt = try {
            expiresAtStr.toLong()
        } catch (e: Exception) {
            // An expiry value that does not parse as a number counts as not being in the free
            // month.
            return false
        }
        val now = System.currentTimeMillis()
        // This is a strict comparison, so the free month has already ended at the exact expiry
        // millisecond.
        val isInFreeMonth = now < expiresAt
        
        // Track expiration if it just expired
        if (!isInFreeMonth) {
            val alreadyTracked = preferencesService.getFirstPreference(
                PreferenceDataStoreConstants.beta_tester_free_month_expiration_tracked,
                false
            )
            // The tracked flag makes the expiry event fire at most once across launches. The flag
            // is written even when analyticsService is null, so in that case no event is ever
            // sent.
            if (!alreadyTracked) {
                analyticsService?.track(BetaTesterFreeMonth_Expired())
                preferencesService.putPreference(
                    PreferenceDataStoreConstants.beta_tester_free_month_expiration_tracked,
                    true
                )
            }
        }
        
        return isInFreeMonth
    }
    
    /**
     * Claim 1-month beta tester free pass
     */
    override suspend fun claimBetaTesterFreeMonth(): Boolean {
        val now = System.currentTimeMillis()
        // 30 * 24 * 60 = 43,200 minutes; × 60 = 2,592,000 s; × 1000L = 2,592,000,000 ms. The L
        // makes the product a Long, because 2,592,000,000 is larger than Int.MAX_VALUE
        // (2,147,483,647).
        val thirtyDaysMs = DEFAULT_FREE_MONTH_DURATION_MINUTES * 60 * 1000L
        val expiresAt = now + thirtyDaysMs
        
        preferencesService.putPreference(
            PreferenceDataStoreConstants.beta_tester_free_month_claimed,
            true
        )
        preferencesService.putPreference(
            PreferenceDataStoreConstants.beta_tester_free_month_expires_at,
            expiresAt.toString()
        )
        // The offer is also marked as shown, so shouldShowBetaTesterOffer returns false from now
        // on.
        preferencesService.putPreference(
            PreferenceDataStoreConstants.beta_tester_free_month_shown,
            true
        )
        
        // Update state
        _hasAccessToProFeatures.value = true
        _subscriptionStatus.value = SubscriptionStatus.TRIAL
        preferencesService.putPreference(
            PreferenceDataStoreConstants.has_access_to_pro_features_key,
            true
        )
        preferencesService.putPreference(
            PreferenceDataStoreConstants.subscription_status_key,
            SubscriptionStatus.TRIAL.name
        )
        
        // Update Mixpanel Pro status
        (analyticsService as? MixpanelAnalyticsService)?.updateSubscriptionStatus(false) // 1 month = not Pro
        
        // Calculate expiration date for analytics
        val dateFormat = java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.getDefault())
        // The date is formatted with the device's default locale and time zone.
        val expirationDate = dateFormat.format(Date(expiresAt))
        
        analyticsService?.track(BetaTesterOffer_Claimed(expirationDate))
        return true
    }
    
    /**
     * Compare version strings (handles semantic versioning)
     * Returns true if v1 is less than v2
     */
    private fun isVersionLessThan(v1: String, v2: String): Boolean {
        val parts1 = v1.split(".")
        val parts2 = v2.split(".")
        
        val maxLength = maxOf(parts1.size, parts2.size)
        
        for (i in 0 until maxLength) {
            // Missing or non-numeric parts count as 0. So "1" equals "1.0", and "1.0-beta"
            // compares as "1.0".
            val part1 = parts1.getOrNull(i)?.toIntOrNull() ?: 0
            val part2 = parts2.getOrNull(i)?.toIntOrNull() ?: 0
            
            if (part1 < part2) return true
            if (part1 > part2) return false
        }
        
        // Equal versions are not "less than", so no offer is shown when the stored version equals
        // the current one.
        return false // Versions are equal
    }
    
    /**
     * Current app version used for beta tester offer comparisons
     */
    private fun getCurrentAppVersion(): String {
        // Every stored version is compared against this fixed string.
        return "1.0"
    }
    
    /**
     * Check if beta tester offer should be shown
     */
    override suspend fun shouldShowBetaTesterOffer(): Boolean {
        // Check if onboarding is completed
        val onboardingCompleted = preferencesService.getFirstPreference(
            PreferenceDataStoreConstants.did_finish_onboarding_key,
            false
        )
        if (!onboardingCompleted) {
            return false
        }
        
        // Check if user already claimed the offer
        val alreadyClaimed = preferencesService.getFirstPreference(
            PreferenceDataStoreConstants.beta_tester_free_month_claimed,
            false
        )
        
        // Check if offer was already shown
        val alreadyShown = preferencesService.getFirstPreference(
            PreferenceDataStoreConstants.beta_tester_free_month_shown,
            false
        )
        // The offer is shown at most once, whether or not the user claimed it.
        if (alreadyClaimed || alreadyShown) {
            return false
        }
        
        // Check if user is Pro (don't show offer to Pro users)
        val isPro = getProEntitlement()?.isActive == true
        if (isPro) {
            return false
        }
        
        // Get current app version
        val currentVersion = getCurrentAppVersion()
        
        // Get onboarding_completed_version (empty if never stored)
        val userCompletedVersion = preferencesService.getFirstPreference(
            PreferenceDataStoreConstants.onboarding_completed_version,
            ""
        )
        
        // If user has never completed onboarding or version is empty, show offer
        if (userCompletedVersion.isEmpty()) {
            // Users with no stored completion version are always offered the pass once the earlier
            // checks have passed.
            return true
        }
        
        // Compare versions: Show offer only if userCompletedVersion < currentVersion
        // (i.e., app has been updated since the user completed onboarding)
        return isVersionLessThan(userCompletedVersion, currentVersion)
    }
    
    /**
     * Calculate beta tester offer expiration date
     */
    override suspend fun calculateBetaTesterOfferExpirationDate(): String {
        val now = System.currentTimeMillis()
        val thirtyDaysMs = DEFAULT_FREE_MONTH_DURATION_MINUTES * 60 * 1000L
        val expiresAt = now + thirtyDaysMs
        
        // The short month name follows the default locale, for example "Mar 5, 2025".
        val dateFormat = java.text.SimpleDateFormat("MMM d, yyyy", java.util.Locale.getDefault())
        return dateFormat.format(java.util.Date(expiresAt))
    }
    
    /**
     * Set onboarding completed version (call when completing onboarding)
     */
    override suspend fun setOnboardingCompletedVersion(version: String) {
        preferencesService.putPreference(
            PreferenceDataStoreConstants.onboarding_completed_version,
            version
        )
    }

    /**
     * Check actual subscription status from RevenueCat
     */
    override fun checkSubscriptionStatus() {
        Purchases.sharedInstance.getCustomerInfo(object : ReceiveCustomerInfoCallback {
            override fun onReceived(customerInfo: CustomerInfo) {
                _customerInfo.value = customerInfo
                
                // Get RevenueCat's response first
                val proEntitlement = customerInfo.entitlements.all[PRO_ENTITLEMENT]
                val revenueCatIsProUser = proEntitlement?.isActive == true
                
                scope.launch {
                    val isInFreeMonth = isInBetaTesterFreeMonth()
                    // A paid entitlement decides the status before the free month does, so a
                    // paying user who also claimed the pass is ACTIVE, not TRIAL.
                    val finalIsProUser = revenueCatIsProUser || isInFreeMonth
                    
                    val status = when {
                        revenueCatIsProUser -> SubscriptionStatus.ACTIVE
                        isInFreeMonth -> SubscriptionStatus.TRIAL
                        else -> SubscriptionStatus.FREE
                    }
                    
                    _hasAccessToProFeatures.value = finalIsProUser
                    _subscriptionStatus.value = status
                    // This is set after the flows are updated, so an init cache load that starts
                    // afterwards skips its cached values.
                    hasReceivedRevenueCatData = true
                    
                    // Save to preferences
                    preferencesService.putPreference(
                        PreferenceDataStoreConstants.has_access_to_pro_features_key,
                        finalIsProUser
                    )
                    preferencesService.putPreference(
                        PreferenceDataStoreConstants.subscription_status_key,
                        status.name
                    )
                    
                    Log.d("SubscriptionService", "User ID: ${customerInfo.originalAppUserId}, revenueCatIsProUser: $revenueCatIsProUser, isInFreeMonth: $isInFreeMonth, finalIsProUser: $finalIsProUser, subscriptionStatus: $status")
                    
                    // Update Mixpanel with Pro status
                    (analyticsService as? MixpanelAnalyticsService)?.updateSubscriptionStatus(revenueCatIsProUser)
                }
            }
            
            override fun onError(error: PurchasesError) {
                // On error, check free month and Pro status
                scope.launch {
                    val isInFreeMonth = isInBetaTesterFreeMonth()
                    val status = if (isInFreeMonth) SubscriptionStatus.TRIAL else SubscriptionStatus.FREE
                    
                    // On error, paid access cannot be confirmed, so only an unexpired free month
                    // grants access. This overwrites any cached ACTIVE status.
                    _hasAccessToProFeatures.value = isInFreeMonth
                    _subscriptionStatus.value = status
                    hasReceivedRevenueCatData = true
                    
                    // Save to preferences
                    preferencesService.putPreference(
                        PreferenceDataStoreConstants.has_access_to_pro_features_key,
                        isInFreeMonth
                    )
                    preferencesService.putPreference(
                        PreferenceDataStoreConstants.subscription_status_key,
                        status.name
                    )
                    
                    analyticsService?.track(
                        Subscription_RevenueCatError(
                            error.message ?: "Unknown error"
                        )
                    )
                    // Update Mixpanel - error means not Pro
                    (analyticsService as? MixpanelAnalyticsService)?.updateSubscriptionStatus(false)
                }
            }
        })
    }

    override fun setAnalyticsService(analyticsService: IAnalyticsService?) {
        this.analyticsService = analyticsService
    }

    override fun hasAccessToProFeatures(): Boolean {
        return _hasAccessToProFeatures.value
    }
    
    override fun getSubscriptionStatus(): SubscriptionStatus {
        return _subscriptionStatus.value
    }
    
    /**
     * Check if user is a paid Pro user (not trial or free pass)
     */
    override fun isPaidProUser(): Boolean {
        // TRIAL is excluded, so free-month users are not paid users.
        return _subscriptionStatus.value == SubscriptionStatus.ACTIVE
    }

    override fun getProEntitlement(): EntitlementInfo? {
        // This returns null until the first CustomerInfo arrives from getCustomerInfo or from a
        // purchase or restore.
        return _customerInfo.value?.entitlements?.all?.get(PRO_ENTITLEMENT)
    }

    // Track paywall context for purchase events
    private var currentPaywallContext: PaywallContext? = null

    /**
     * The context is attached to every later SubscriptionViewOfferBought event until it is
     * replaced.
     */
    override fun setCurrentPaywallContext(context: PaywallContext?) {
        currentPaywallContext = context
    }

    /**
     * Create a PaywallListener to track purchases and refresh subscription state
     */
    override fun createPaywallListener(): PaywallListener {
        return object : com.revenuecat.purchases.ui.revenuecatui.PaywallListener {
            override fun onPurchaseStarted(rcPackage: com.revenuecat.purchases.Package) {
                analyticsService?.track(SubscriptionView_Purchase_Started())
            }

            override fun onPurchaseCompleted(customerInfo: CustomerInfo, storeTransaction: StoreTransaction) {
                analyticsService?.track(SubscriptionView_Purchase_Completed())
                // The completed event is tracked before the entitlement is checked.
                // handleSubscriptionChange may then also track a failure.
                handleSubscriptionChange(customerInfo, storeTransaction)
            }

            override fun onPurchaseCancelled() {
                analyticsService?.track(SubscriptionView_Purchase_Failed("Cancelled"))
            }

            override fun onPurchaseError(error: PurchasesError) {
                analyticsService?.track(
                    SubscriptionView_Purchase_Failed(
                        "Failure with error: ${error.message}"
                    )
                )
            }

            override fun onRestoreStarted() {
                analyticsService?.track(SubscriptionViewRestoreClicked())
            }

            override fun onRestoreCompleted(customerInfo: CustomerInfo) {
                // A restore passes no transaction, so a successful restore never produces an
                // offer-bought event.
                handleSubscriptionChange(customerInfo, null)
            }

            override fun onRestoreError(error: PurchasesError) {
                analyticsService?.track(
                    SubscriptionView_Purchase_Failed("Restore failed: ${error.message}")
                )
            }
        }
    }

    /**
     * Centralized handler for subscription state changes
     * Refreshes local state, saves to preferences, and tracks analytics
     */
    private fun handleSubscriptionChange(customerInfo: CustomerInfo, storeTransaction: StoreTransaction?) {
        val proEntitlement = customerInfo.entitlements.all[PRO_ENTITLEMENT]
        val isProUser = proEntitlement?.isActive == true
        
        // This path does not consult the free month. A free-month user without the entitlement
        // becomes FREE here.
        val status = if (isProUser) SubscriptionStatus.ACTIVE else SubscriptionStatus.FREE
        
        // Update flows immediately
        _hasAccessToProFeatures.value = isProUser
        // The flows are updated synchronously on the caller's thread. Only the preference writes
        // move to the IO scope.
        _subscriptionStatus.value = status
        _customerInfo.value = customerInfo
        hasReceivedRevenueCatData = true
        
        // Save to preferences
        scope.launch {
            preferencesService.putPreference(
                PreferenceDataStoreConstants.has_access_to_pro_features_key,
                isProUser
            )
            preferencesService.putPreference(
                PreferenceDataStoreConstants.subscription_status_key,
                status.name
            )
        }
        
        // Update Mixpanel
        (analyticsService as? MixpanelAnalyticsService)?.updateSubscriptionStatus(isProUser)
        
        if (isProUser) {
            // Track granular plan type from RevenueCat transaction
            storeTransaction?.let { transaction ->
                analyticsService?.track(
                    SubscriptionViewOfferBought(
                        transaction.productIds.firstOrNull() ?: "unknown",
                        currentPaywallContext
                    )
                )
            }
        } else {
            // isActive: false - transaction completed but Pro access not active
            analyticsService?.track(SubscriptionView_Purchase_Failed("Not active"))
        }
    }

    /**
     * Track that user has spent money
     * This should be called when user makes a purchase
     */
    override fun markSpentMoney(packageId: String) {
        // The given package id is used here, not the store product id that
        // handleSubscriptionChange sends.
        analyticsService?.track(
            SubscriptionViewOfferBought(
                packageId,
                currentPaywallContext
            )
        )
    }
}
