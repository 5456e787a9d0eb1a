/*
 * Callback fired when a dialog fragment closes, carrying the originating screen's request code.
 */
package com.elrimex.aeropedia.interfaces;

public interface OnDialogFragmentClosedListener {
	void onDialogFragmentClosed(int originatingScreenRequestCode);
}
