// Stand-in for Google Play billing (not served by the registry): a store that is reachable and
// answers every purchase unpaid; only a test's own call to BillingClient.completeLastFlow() pays.
package com.android.billingclient.api;

public final class SkuDetails {
    private final String sku;

    SkuDetails(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }

    /** The stand-in store sets no prices. */
    public String getPrice() {
        return "";
    }
}
