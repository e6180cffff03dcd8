/*
 * Contract for subscription handling built on RevenueCat types. It checks and exposes subscription
 * status both through getters and through StateFlows, records purchases by package id and stores
 * the completed onboarding version. It also covers the beta tester free-month offer, the pro
 * entitlement and paywall context and listeners. An analytics service can be attached, or cleared
 * with null.
 */
package com.example.compose.jetsurvey.services

import com.revenuecat.purchases.CustomerInfo
import com.revenuecat.purchases.EntitlementInfo
import com.revenuecat.purchases.ui.revenuecatui.PaywallListener
import kotlinx.coroutines.flow.StateFlow

interface ISubscriptionService {
    fun checkSubscriptionStatus()
    fun hasAccessToProFeatures(): Boolean
    fun isPaidProUser(): Boolean
    fun markSpentMoney(packageId: String)
    fun setCurrentPaywallContext(context: PaywallContext?)
    fun setAnalyticsService(analyticsService: IAnalyticsService?)
    fun getSubscriptionStatus(): SubscriptionStatus
    // Reactive subscription status flow
    val subscriptionStatusFlow: StateFlow<SubscriptionStatus>

    // Onboarding management
    suspend fun setOnboardingCompletedVersion(version: String)

    // Beta tester offer methods
    suspend fun shouldShowBetaTesterOffer(): Boolean
    suspend fun calculateBetaTesterOfferExpirationDate(): String
    suspend fun claimBetaTesterFreeMonth(): Boolean

    // Current entitlement information
    fun getProEntitlement(): EntitlementInfo?
    val customerInfo: StateFlow<CustomerInfo?>
    /**
     * Shares its name with the hasAccessToProFeatures() function. Kotlin allows both because one
     * is a property and the other a function.
     */
    val hasAccessToProFeatures: StateFlow<Boolean>

    // Creates a PaywallListener
    fun createPaywallListener(): PaywallListener
}
