/*
 * Callback for a click on the button that purchases LLP access.
 */
package com.elrimex.aeropedia.interfaces;

public interface OnLLPAccessPurchaseButtonClickedListener {
	void onLLPAccessPurchaseButtonClicked();
}
