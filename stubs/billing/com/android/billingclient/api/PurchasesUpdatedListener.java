// Stands in for Google Play billing (com.android.billingclient:billing 1.x); see BillingClient.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(int responseCode, List<Purchase> purchases);
}
