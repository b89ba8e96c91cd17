// Stand-in for Google Play billing (not served by the registry): a store that is reachable and
// answers every purchase unpaid; only a test's own call to BillingClient.completeLastFlow() pays.
package com.android.billingclient.api;

public final class ConsumeParams {
    private String purchaseToken;

    public static Builder newBuilder() {
        return new Builder();
    }

    String getPurchaseToken() {
        return purchaseToken;
    }

    public static final class Builder {
        private final ConsumeParams params = new ConsumeParams();

        public Builder setPurchaseToken(String purchaseToken) {
            params.purchaseToken = purchaseToken;
            return this;
        }

        public Builder setDeveloperPayload(String developerPayload) {
            return this;
        }

        public ConsumeParams build() {
            return params;
        }
    }
}
