// Stands in for Google Play billing (com.android.billingclient:billing 1.x); see BillingClient.
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(int responseCode);

    void onBillingServiceDisconnected();
}
