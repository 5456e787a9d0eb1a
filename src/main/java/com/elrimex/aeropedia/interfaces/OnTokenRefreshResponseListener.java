/*
 * Callback for a token check; AuthUtils passes true when the stored token is unexpired or was
 * refreshed.
 */
package com.elrimex.aeropedia.interfaces;

public interface OnTokenRefreshResponseListener {
    void onTokenChecked(boolean result);
}
