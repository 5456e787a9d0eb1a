// Stands in for Google Play billing (com.android.billingclient:billing 1.x); see BillingClient.
package com.android.billingclient.api;

import java.util.List;

/**
 * One owned product. Only BillingClient makes them.
 */
public class Purchase {
    private final String sku;
    private final String purchaseToken;

    Purchase(String sku, String purchaseToken) {
        this.sku = sku;
        this.purchaseToken = purchaseToken;
    }

    public String getSku() {
        return sku;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    /** What BillingClient.queryPurchases answers. */
    public static class PurchasesResult {
        /**
         * Unlike Play billing's, this carries no response code.
         */
        private final List<Purchase> purchasesList;

        PurchasesResult(List<Purchase> purchasesList) {
            this.purchasesList = purchasesList;
        }

        public List<Purchase> getPurchasesList() {
            return purchasesList;
        }
    }
}
