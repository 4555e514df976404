/*
 * Turns the reply to a saved-account login into a result code and a WeltaroSdkLoginResult for the
 * SDK's shared loginListener. A null response means NETWORK_ERROR. A successful response also
 * starts PayService with the Start action, but only when the SDK holds a context.
 */
package com.weltaro.sdk.api;

import android.content.Intent;

import com.weltaro.sdk.h.AccountStore;
import com.weltaro.sdk.activities.PayService;
import com.weltaro.sdk.api.WeltaroSDK.WeltaroSdkAPIResultCode;
import com.weltaro.sdk.api.WeltaroSDK.WeltaroSdkLoginResult;
import com.weltaro.sdk.message.LoginResponse;
import com.weltaro.sdk.request.PayRequests;

class AnonymousLoginCallback implements PayRequests.LoginCallback {
	final WeltaroSDK sdk;
	AnonymousLoginCallback(WeltaroSDK sdk) {
		this.sdk = sdk;
	}
	@Override
	public void onResult(LoginResponse response, Object handle) {
		int code = WeltaroSdkAPIResultCode.SUCCESS;
		WeltaroSdkLoginResult loginResult = null;
		
		if (response == null) {
			code = WeltaroSdkAPIResultCode.NETWORK_ERROR;
		} else if (response.isSuccess()) {
			loginResult = new WeltaroSdkLoginResult(
					response.getHeaderResponse().getUserId(), 
					response.getSecretKey(), 
					response.getTicket());
			if (sdk.context != null) {
				Intent in = new Intent(sdk.context, PayService.class);
				in.setAction("com.weltaro.sdk.Start");
				sdk.context.startService(in);
			}
		} else {
			// A rejected user or password removes account slot 0, which is the slot anonymousLogin
			// reads its saved account from; other failures leave the stored account in place.
			if (response.getHeaderResponse().getResultCode().equals("WRONG_USER")
					|| response.getHeaderResponse().getResultCode().equals("WRONG_PASSWORD")) {
				// 移除之前存在的登陆账号
				AccountStore.getInstance(sdk.context).removeAccount(0);
			}
			code = WeltaroSdkAPIResultCode.FAILURE;
		}
		if (sdk.loginListener != null) {
			sdk.loginListener.onSdkResult(code, loginResult);
		}
	}	
}
