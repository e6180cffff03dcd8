// Stands in for the RevenueCat SDK's PurchasesError (com.revenuecat.purchases), which can't resolve here.
package com.revenuecat.purchases

/**
 * Carries only a message, without the SDK's error code.
 */
class PurchasesError(val message: String)
