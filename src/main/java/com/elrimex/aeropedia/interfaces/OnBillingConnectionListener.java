/*
 * Callback reporting whether a billing connection attempt succeeded, as one boolean.
 */
package com.elrimex.aeropedia.interfaces;

public interface OnBillingConnectionListener {
	void onBillingConnection(boolean actionSucessful);
}
