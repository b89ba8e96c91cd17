/*
 * A single shared callback for purchase consumption that receives the result and does nothing with
 * it.
 */
package com.rentevan.rotator.activities

import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeResponseListener

object ConsumeListener : ConsumeResponseListener {
    override fun onConsumeResponse(billingResult: BillingResult, token: String?) {
    }
}
