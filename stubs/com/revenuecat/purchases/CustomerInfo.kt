// Stands in for the RevenueCat SDK's CustomerInfo, EntitlementInfos and EntitlementInfo
// (com.revenuecat.purchases), which can't resolve here: a customer's entitlements as the billing
// stand-in (Purchases) reports them.
package com.revenuecat.purchases

class CustomerInfo(val entitlements: EntitlementInfos, val originalAppUserId: String)

class EntitlementInfos(val all: Map<String, EntitlementInfo>)

class EntitlementInfo(val identifier: String, val isActive: Boolean)
