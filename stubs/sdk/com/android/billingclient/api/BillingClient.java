// Stand-in for Play Billing 3.x com.android.billingclient.api.BillingClient: connects, lists the products asked for, and every purchase comes back as cancelled by the user (unpaid).
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BillingClient {
    public interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
    }

    public interface SkuType {
        String SUBS = "subs";
    }

    /** What the purchase sheet answers: the Purchase made, or null when the user cancels. */
    public interface PurchaseFlow {
        Purchase purchase(SkuDetails skuDetails);
    }

    /** The sheet's answer. Here it is always cancelled; only test code installs another. */
    public static PurchaseFlow purchaseFlow = skuDetails -> null;

    private final PurchasesUpdatedListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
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

    public void startConnection(BillingClientStateListener stateListener) {
        ready = true;
        // Always reports OK, with no real service connection behind it.
        main.post(() -> stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK)));
    }

    public boolean isReady() {
        return ready;
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        List<SkuDetails> list = new ArrayList<>();
        // Every id asked for comes back as a product, while the real client returns only the ones
        // the store knows.
        for (String sku : params.skus) list.add(new SkuDetails(sku));
        main.post(() -> responseListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK), list));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        main.post(() -> {
            Purchase purchase = purchaseFlow.purchase(params.skuDetails);
            if (purchase == null) listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED), null);
            else listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK), Collections.singletonList(purchase));
        });
        return new BillingResult(BillingResponseCode.OK);
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        main.post(() -> responseListener.onAcknowledgePurchaseResponse(new BillingResult(BillingResponseCode.OK)));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        // Passes null as the token, where the real client gives back the consumed purchase's
        // token.
        main.post(() -> responseListener.onConsumeResponse(new BillingResult(BillingResponseCode.OK), null));
    }
}
