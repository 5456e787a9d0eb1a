/*
 * Callback signalling that forgot-password processing has finished; it passes no result.
 */
package com.elrimex.aeropedia.interfaces;

public interface ForgotPasswordDelegate {
	void forgotPasswordProcessingDone();
}
