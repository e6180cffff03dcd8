// Stands in for the RevenueCat SDK's Purchases and PurchasesConfiguration (com.revenuecat.purchases),
// which can't resolve here. No store is reachable: each configure starts a new anonymous customer with no
// entitlements (unpaid); only a test's own call to grantEntitlementForTest gives that customer one.
package com.revenuecat.purchases

import android.content.Context
import com.revenuecat.purchases.interfaces.ReceiveCustomerInfoCallback
import java.util.UUID

class PurchasesConfiguration private constructor(val context: Context, val apiKey: String) {
    class Builder(private val context: Context, private val apiKey: String) {
        fun build(): PurchasesConfiguration = PurchasesConfiguration(context, apiKey)
    }
}

class Purchases private constructor(val configuration: PurchasesConfiguration) {
    private val appUserId = "anonymous-" + UUID.randomUUID()
    private val activeEntitlements = mutableSetOf<String>()

    internal fun currentCustomerInfo(): CustomerInfo = synchronized(activeEntitlements) {
        CustomerInfo(EntitlementInfos(activeEntitlements.associateWith { EntitlementInfo(it, true) }), appUserId)
    }

    /**
     * Calls onReceived at once on the caller's thread and never calls onError, whereas the SDK
     * fetches customer info from its cache or its servers and can report a failure through
     * onError.
     */
    fun getCustomerInfo(callback: ReceiveCustomerInfoCallback) {
        callback.onReceived(currentCustomerInfo())
    }

    companion object {
        @Volatile
        private var configured: Purchases? = null

        val sharedInstance: Purchases
            get() = configured ?: throw IllegalStateException("Purchases.configure must be called first")

        fun configure(configuration: PurchasesConfiguration): Purchases =
            Purchases(configuration).also { configured = it }

        /** Test hook: the configured customer gets the active entitlement [identifier]. */
        fun grantEntitlementForTest(identifier: String) {
            val purchases = sharedInstance
            synchronized(purchases.activeEntitlements) { purchases.activeEntitlements += identifier }
        }
    }
}
