/*
 * Receives the product details requested by BillingSetupListener and stores each one in the
 * GridActivity field that matches its product code, p1 to p4 for the four codes.
 */
package com.rentevan.rotator.activities

import android.util.Log

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsResponseListener

class SkuDetailsListener(private val setup: BillingSetupListener): SkuDetailsResponseListener{
    override fun onSkuDetailsResponse(billingResult: BillingResult, skus: MutableList<SkuDetails>?) {
        Log.d("check", "query done")
        // A failed query or a null list leaves all four fields as they were. Unknown codes in the
        // list are skipped, and a repeated code overwrites the earlier entry.
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && skus != null) {
            Log.d("check", "query sku ${skus.size}")
            for (skuDetail in skus) {
                Log.d("check", "something here")
                val sku = skuDetail.sku
                if (sku == setup.activity.SKU_CODE_1) {
                    setup.activity.p1SkuDetails = skuDetail
                } else if (sku == setup.activity.SKU_CODE_2) {
                    setup.activity.p2SkuDetails = skuDetail
                }else if (sku == setup.activity.SKU_CODE_3) {
                    setup.activity.p3SkuDetails = skuDetail
                }else if (sku == setup.activity.SKU_CODE_4) {
                    setup.activity.p4SkuDetails = skuDetail
                }
            }
        }
    }
}
