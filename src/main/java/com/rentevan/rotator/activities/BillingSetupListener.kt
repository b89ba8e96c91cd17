/*
 * Reacts to the billing connection state for a GridActivity. It records in the activity's flag
 * whether the client is connected and, once setup succeeds, asks for details of the four in-app
 * product codes the activity defines. Those details arrive asynchronously in SkuDetailsListener,
 * which reaches the activity through this listener to store them.
 */
package com.rentevan.rotator.activities

import android.util.Log

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.SkuDetailsParams

class BillingSetupListener(val activity: GridActivity) : BillingClientStateListener {
    override fun onBillingServiceDisconnected() {
        // The flag drops back to false only here, since setup never clears it.
        activity.isBillingClientConnected = false
        Log.d("check", "failure")
    }

    override fun onBillingSetupFinished(billingResult: BillingResult) {
        Log.d("check", "success")
        // Product details are queried only on a successful setup. Any other response leaves
        // isBillingClientConnected unchanged.
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
            activity.isBillingClientConnected = true
            val codes = mutableListOf<String>()
            codes.add(activity.SKU_CODE_1)
            codes.add(activity.SKU_CODE_2)
            codes.add(activity.SKU_CODE_3)
            codes.add(activity.SKU_CODE_4)
            val skuDetailsParams = SkuDetailsParams.newBuilder().setSkusList(codes).setType(
                BillingClient.SkuType.INAPP)
            activity.billingClient.querySkuDetailsAsync(
                skuDetailsParams.build(),
                SkuDetailsListener(this)
            )
        }
    }
}
