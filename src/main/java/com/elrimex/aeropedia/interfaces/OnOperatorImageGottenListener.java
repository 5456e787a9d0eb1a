/*
 * Callback delivering one OperatorImage each time an image has been obtained.
 */
package com.elrimex.aeropedia.interfaces;

import com.elrimex.aeropedia.classes.OperatorImage;

public interface OnOperatorImageGottenListener {
	void onOperatorImageGotten(OperatorImage image);
}
