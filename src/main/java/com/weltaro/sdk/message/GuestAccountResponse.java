/*
 * Answer to a guest account request, shaped like a login answer.
 */
package com.weltaro.sdk.message;

public class GuestAccountResponse extends UserLoginResponse {

	public GuestAccountResponse() {
		super();
	}

}
