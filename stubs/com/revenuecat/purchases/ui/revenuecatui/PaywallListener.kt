// Stands in for the RevenueCat SDK's PaywallListener (com.revenuecat.purchases.ui.revenuecatui, from
// purchases-ui), which can't resolve here: the events the paywall stand-in (Paywall) reports.
package com.revenuecat.purchases.ui.revenuecatui

import com.revenuecat.purchases.CustomerInfo
import com.revenuecat.purchases.Package
import com.revenuecat.purchases.PurchasesError
import com.revenuecat.purchases.models.StoreTransaction

/**
 * Every method is abstract here, whereas the SDK gives each one an empty default.
 */
interface PaywallListener {
    fun onPurchaseStarted(rcPackage: Package)
    fun onPurchaseCompleted(customerInfo: CustomerInfo, storeTransaction: StoreTransaction)
    fun onPurchaseCancelled()
    fun onPurchaseError(error: PurchasesError)
    fun onRestoreStarted()
    fun onRestoreCompleted(customerInfo: CustomerInfo)
    fun onRestoreError(error: PurchasesError)
}
