// Stands in for Google Play billing (com.android.billingclient:billing 1.x); see BillingClient.
package com.android.billingclient.api;

/**
 * A product on offer. The app only passes it on to BillingFlowParams.
 */
public class SkuDetails {
    private final String sku;

    SkuDetails(String sku) {
        this.sku = sku;
    }

    String getSku() {
        return sku;
    }
}
