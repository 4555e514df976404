/*
 * Handles the result of a test payment by logging the order number when the result code is 0.
 * Every other code is ignored.
 */
package com.weltaro.sdk.activities;

import com.weltaro.sdk.api.WeltaroSDK;
import com.weltaro.sdk.log.WeltaroLog;

class Pay100GoldResultListener implements
		WeltaroSDK.IWeltaroSdkAPIResultListener {

	final TestActivity activity;

	Pay100GoldResultListener(TestActivity activity) {
		this.activity = activity;
	}

	/**
	 * result must be a WeltaroSdkPayOrderInfo, or the cast throws.
	 */
	@Override
	public void onSdkResult(int resultCode, Object result) {
		handleResult(resultCode,
				(WeltaroSDK.WeltaroSdkPayOrderInfo) result);
	}

	public void handleResult(int resultCode,
			WeltaroSDK.WeltaroSdkPayOrderInfo result) {
		// Only code 0 reads result, so other codes never touch it, even when it is null.
		switch (resultCode) {
		case 0:
			WeltaroLog.logInfo("orderNo=" + result.getOrderNo());
			break;
		default:
			break;
		}
	}
}
