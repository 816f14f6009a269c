// Stand-in for Play Billing (com.android.billingclient, a billing service, not rebuilt): only the members the app
// calls. Like a Play account that has bought nothing, it answers unpaid: no purchases, and the purchase screen comes
// back cancelled. Only a test's own call gives it a purchase (giveSubscription) or lets the next purchase screen end
// with another answer (answerNextPurchase); a purchase that goes through is then owned by the account.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public final class BillingClient {
    private static final List<Purchase> owned = new ArrayList<>();
    private static int nextPurchaseAnswer = BillingResponseCode.USER_CANCELED;

    private final PurchasesUpdatedListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /** The Play account owns a subscription to this product. */
    public static void giveSubscription(String sku) {
        owned.add(new Purchase(sku, UUID.randomUUID().toString()));
    }

    /** How the next purchase screen ends: OK (bought), USER_CANCELED (the default) or ERROR. */
    public static void answerNextPurchase(int responseCode) {
        nextPurchaseAnswer = responseCode;
    }

    /** Back to an account that has bought nothing. */
    public static void reset() {
        owned.clear();
        nextPurchaseAnswer = BillingResponseCode.USER_CANCELED;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(BillingClientStateListener stateListener) {
        main.post(() -> stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK)));
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        return new Purchase.PurchasesResult(new ArrayList<>(owned));
    }

    public void queryPurchaseHistoryAsync(String skuType, PurchaseHistoryResponseListener historyListener) {
        List<PurchaseHistoryRecord> history = new ArrayList<>();
        for (Purchase ignored : owned) {
            history.add(new PurchaseHistoryRecord());
        }
        main.post(() -> historyListener.onPurchaseHistoryResponse(new BillingResult(BillingResponseCode.OK), history));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener detailsListener) {
        List<SkuDetails> details = new ArrayList<>();
        for (String sku : params.skus) {
            details.add(new SkuDetails(sku));
        }
        main.post(() -> detailsListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK), details));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        int answer = nextPurchaseAnswer;
        nextPurchaseAnswer = BillingResponseCode.USER_CANCELED;
        main.post(() -> {
            if (answer == BillingResponseCode.OK) {
                Purchase purchase = new Purchase(params.skuDetails.getSku(), UUID.randomUUID().toString());
                owned.add(purchase);
                listener.onPurchasesUpdated(new BillingResult(answer), Collections.singletonList(purchase));
            } else {
                listener.onPurchasesUpdated(new BillingResult(answer), null);
            }
        });
        return new BillingResult(BillingResponseCode.OK);
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener ackListener) {
        main.post(() -> ackListener.onAcknowledgePurchaseResponse(new BillingResult(BillingResponseCode.OK)));
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public static final class SkuType {
        public static final String SUBS = "subs";
    }

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ERROR = 6;
    }
}
