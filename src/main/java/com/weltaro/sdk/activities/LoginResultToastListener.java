/*
 * Shows the outcome of a background login as a long toast, after casting the SDK result to a login
 * result.
 */
package com.weltaro.sdk.activities;

import android.widget.Toast;

import com.weltaro.sdk.api.WeltaroSDK;

class LoginResultToastListener implements
		WeltaroSDK.IWeltaroSdkAPIResultListener {

	final TestActivity activity;

	LoginResultToastListener(TestActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onSdkResult(int resultCode, Object result) {
		handleResult(resultCode,
				(WeltaroSDK.WeltaroSdkLoginResult) result);
	}

	public void handleResult(int resultCode,
			WeltaroSDK.WeltaroSdkLoginResult result) {
		String toastMsg = "网络故障!";
		// A null result keeps the fixed network-failure text. Otherwise the toast lists the result
		// code, the user id and the secret key.
		if (result != null)
			toastMsg = "后台登录结果：resultCode=" + resultCode + ", userId="
					+ result.getUseId() + ", secretKey="
					+ result.getSecretKey();
		Toast.makeText(activity, toastMsg, Toast.LENGTH_LONG).show();
	}
}
