/*
 * Registration reply that adds no members to the login reply it extends.
 */
package com.weltaro.sdk.message;

public class RegisterResponse extends UserLoginResponse {

	public RegisterResponse() {
		super();
	}

}
