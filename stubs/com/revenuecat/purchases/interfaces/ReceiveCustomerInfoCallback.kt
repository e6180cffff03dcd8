// Stands in for the RevenueCat SDK's ReceiveCustomerInfoCallback (com.revenuecat.purchases.interfaces),
// which can't resolve here.
package com.revenuecat.purchases.interfaces

import com.revenuecat.purchases.CustomerInfo
import com.revenuecat.purchases.PurchasesError

interface ReceiveCustomerInfoCallback {
    fun onReceived(customerInfo: CustomerInfo)
    fun onError(error: PurchasesError)
}
