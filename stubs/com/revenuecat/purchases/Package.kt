// Stands in for the RevenueCat SDK's Package (com.revenuecat.purchases), which can't resolve here:
// an offer the paywall stand-in presents.
package com.revenuecat.purchases

class Package(val identifier: String, val productId: String)
