// Stands in for the RevenueCat SDK's paywall UI (Paywall composable and PaywallOptions from
// com.revenuecat.purchases.ui.revenuecatui, purchases-ui), which can't resolve here. A plain screen:
// a title, a purchase control that reports through the PaywallListener and ends unpaid (no store is
// reachable), a restore control that finds no purchases, and a close control calling the dismiss request.
package com.revenuecat.purchases.ui.revenuecatui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.revenuecat.purchases.Package
import com.revenuecat.purchases.Purchases
import com.revenuecat.purchases.PurchasesError

class PaywallOptions private constructor(val dismissRequest: () -> Unit, val listener: PaywallListener?) {
    class Builder(private val dismissRequest: () -> Unit) {
        private var listener: PaywallListener? = null
        fun setListener(listener: PaywallListener?) = apply { this.listener = listener }
        fun build() = PaywallOptions(dismissRequest, listener)
    }
}

@Composable
fun Paywall(options: PaywallOptions) {
    val offer = remember { Package("monthly", "pro_monthly") }
    var message by remember { mutableStateOf<String?>(null) }
    Column(Modifier.fillMaxSize().padding(24.dp), verticalArrangement = Arrangement.spacedBy(16.dp)) {
        Text("Upgrade to Pro", style = MaterialTheme.typography.headlineMedium)
        // Never calls onPurchaseCompleted or onPurchaseCancelled, both of which the SDK's paywall
        // can report.
        Button(onClick = {
            options.listener?.onPurchaseStarted(offer)
            val error = PurchasesError("The store is not available on this device")
            options.listener?.onPurchaseError(error)
            message = error.message
        }) { Text("Subscribe") }
        TextButton(onClick = {
            options.listener?.onRestoreStarted()
            val info = Purchases.sharedInstance.currentCustomerInfo()
            options.listener?.onRestoreCompleted(info)
            message = if (info.entitlements.all.values.any { it.isActive }) "Purchases restored" else "No purchases found"
        }) { Text("Restore purchases") }
        TextButton(onClick = options.dismissRequest) { Text("Close") }
        message?.let { Text(it) }
    }
}
