// Stand-in for Google Play billing (not served by the registry): a store that is reachable and
// answers every purchase unpaid; only a test's own call to BillingClient.completeLastFlow() pays.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class BillingClient {
    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
    }

    private static BillingClient lastFlowClient;
    private static SkuDetails lastFlowProduct;
    private static int purchaseCount;
    private static final Set<String> consumedTokens = new HashSet<>();

    private final PurchasesUpdatedListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(BillingClientStateListener stateListener) {
        main.post(() -> stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK)));
    }

    /** Answers with one product for each id asked,. */
    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        List<SkuDetails> details = new ArrayList<>();
        for (String sku : params.getSkusList()) details.add(new SkuDetails(sku));
        main.post(() -> responseListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK), details));
    }

    /** Starts the flow for the product; the player pays nothing, so the listener hears USER_CANCELED. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        lastFlowClient = this;
        lastFlowProduct = params.getSkuDetails();
        main.post(() -> listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED), null));
        return new BillingResult(BillingResponseCode.OK);
    }

    /**
     * For tests only: the last flow launched is paid, and its client's listener gets the purchase.
     * Returns the purchase's token.
     */
    public static String completeLastFlow() {
        Purchase purchase = new Purchase(lastFlowProduct.getSku(), Purchase.PurchaseState.PURCHASED,
                "token-" + (++purchaseCount));
        lastFlowClient.listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK),
                new ArrayList<>(Collections.singletonList(purchase)));
        return purchase.getPurchaseToken();
    }

    /** For tests only: whether the store has consumed the purchase with this token. */
    public static boolean isConsumed(String purchaseToken) {
        return consumedTokens.contains(purchaseToken);
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener consumeListener) {
        main.post(() -> {
            consumedTokens.add(params.getPurchaseToken());
            consumeListener.onConsumeResponse(new BillingResult(BillingResponseCode.OK), params.getPurchaseToken());
        });
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
