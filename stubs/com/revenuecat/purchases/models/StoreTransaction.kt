// Stands in for the RevenueCat SDK's StoreTransaction (com.revenuecat.purchases.models), which can't
// resolve here. The billing stand-in completes no purchase, so it never creates one.
package com.revenuecat.purchases.models

class StoreTransaction(val productIds: List<String>)
