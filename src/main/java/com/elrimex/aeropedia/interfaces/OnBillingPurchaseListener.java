/*
 * Callback passing a billing error code together with the Billing Library purchases concerned.
 */
package com.elrimex.aeropedia.interfaces;

import com.android.billingclient.api.Purchase;

import java.util.List;

public interface OnBillingPurchaseListener {
	void onBillingPurchase(int billingErrorCode, List<Purchase> purchases);
}
