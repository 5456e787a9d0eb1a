/*
 * Callback that receives the Intent obtained for the operator aircraft variant engine-types
 * activity.
 */
package com.elrimex.aeropedia.interfaces;

import android.content.Intent;

public interface OnOperatorAircraftVariantsEngineTypesActivityIntentGottenListener {
	void onOperatorAircraftVariantEngineTypesActivityIntentGotten(Intent intent);
}
