// Stands in for Google Play billing (com.android.billingclient:billing 1.x), which this build
// cannot fetch. It holds only what utils/PurchasesManager and the two purchasing screens call.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Connects at once, finds no purchase, returns SkuDetails for every SKU asked for, and answers
 * every billing flow with ERROR and no purchases. Only setTestPurchase changes that.
 */
public class BillingClient {

    /** The product type the app asks about. */
    public static final class SkuType {
        public static final String INAPP = "inapp";

        private SkuType() {
        }
    }

    /** The response codes the app compares against. */
    public static final class BillingResponse {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ERROR = 6;

        private BillingResponse() {
        }
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Play billing's build throws without a listener; this one builds anyway.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    /** SKUs owned on this device, shared by every client as the real purchase cache is. */
    private static final List<Purchase> ownedPurchases = new ArrayList<>();
    /** SKU that the next billing flow buys, or null for an unpaid answer. */
    private static String nextFlowSku;

    private final PurchasesUpdatedListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /**
     * For tests only. With owned true the SKU counts as bought already, so queryPurchases finds
     * it; with owned false the next billing flow succeeds with it and records it as owned. A null
     * SKU clears both.
     */
    public static void setTestPurchase(String sku, boolean owned) {
        if (sku == null) {
            ownedPurchases.clear();
            nextFlowSku = null;
        } else if (owned) {
            ownedPurchases.add(new Purchase(sku, "test-token-" + sku));
        } else {
            nextFlowSku = sku;
        }
    }

    public void startConnection(final BillingClientStateListener listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onBillingSetupFinished(BillingResponse.OK);
            }
        });
    }

    /**
     * Ignores the type and lists every owned SKU.
     */
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        return new Purchase.PurchasesResult(new ArrayList<>(ownedPurchases));
    }

    /**
     * Answers OK even when no purchase has this token; Play billing reports an error then.
     */
    public void consumeAsync(final String purchaseToken, final ConsumeResponseListener listener) {
        for (int i = 0; i < ownedPurchases.size(); i++) {
            if (ownedPurchases.get(i).getPurchaseToken().equals(purchaseToken)) {
                ownedPurchases.remove(i);
                break;
            }
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onConsumeResponse(BillingResponse.OK, purchaseToken);
            }
        });
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        final List<SkuDetails> skuDetailsList = new ArrayList<>();
        for (String sku : params.getSkusList()) {
            skuDetailsList.add(new SkuDetails(sku));
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onSkuDetailsResponse(BillingResponse.OK, skuDetailsList);
            }
        });
    }

    /**
     * Unpaid unless setTestPurchase(sku, false) named this flow's SKU: then it answers OK with the
     * purchase and records it as owned. The answer reaches the PurchasesUpdatedListener.
     */
    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        final int responseCode;
        final List<Purchase> purchases;
        String sku = params.getSkuDetails().getSku();
        if (sku.equals(nextFlowSku)) {
            nextFlowSku = null;
            Purchase purchase = new Purchase(sku, "test-token-" + sku);
            ownedPurchases.add(purchase);
            responseCode = BillingResponse.OK;
            purchases = Collections.singletonList(purchase);
        } else {
            responseCode = BillingResponse.ERROR;
            purchases = null;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onPurchasesUpdated(responseCode, purchases);
            }
        });
        // Play billing returns only whether its purchase screen opened; this returns the flow's
        // outcome.
        return responseCode;
    }
}
