/*
 * Answer to an account and password login.
 */
package com.weltaro.sdk.message;

public class LoginResponse extends UserLoginResponse {

	public LoginResponse() {
		super();
	}

}
