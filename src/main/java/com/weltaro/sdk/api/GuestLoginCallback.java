/*
 * Handles the reply to the guest-account request that anonymousLogin sends when no account is
 * saved. It reports SUCCESS with the user id, secret key and ticket, or FAILURE with a null
 * result. Unlike the saved-account path, a null response also counts as FAILURE rather than
 * NETWORK_ERROR.
 */
package com.weltaro.sdk.api;

import com.weltaro.sdk.api.WeltaroSDK.WeltaroSdkAPIResultCode;
import com.weltaro.sdk.api.WeltaroSDK.WeltaroSdkLoginResult;
import com.weltaro.sdk.message.GuestAccountResponse;
import com.weltaro.sdk.request.PayRequests;

class GuestLoginCallback implements PayRequests.GuestAccountCallback {
	final WeltaroSDK sdk;
	GuestLoginCallback(WeltaroSDK sdk) {
		this.sdk = sdk;
	}
	@Override
	public void onResult(GuestAccountResponse response, Object handle) {
		int code = WeltaroSdkAPIResultCode.FAILURE;
		WeltaroSdkLoginResult loginResult = null;
		if (response != null && response.isSuccess()) {
			loginResult = new WeltaroSdkLoginResult(
					response.getHeaderResponse().getUserId(), 
					response.getSecretKey(), 
					response.getTicket());
			code = WeltaroSdkAPIResultCode.SUCCESS;
		}
		if (sdk.loginListener != null) {
			sdk.loginListener.onSdkResult(code, loginResult);
		}
	}	
}
