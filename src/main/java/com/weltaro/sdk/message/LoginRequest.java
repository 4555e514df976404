/*
 * Password request that also carries the login account name.
 */
package com.weltaro.sdk.message;

public class LoginRequest extends PasswordRequest {

	private String account;// 登录账号

	public LoginRequest(HeaderRequest headerRequest, String password,
			String account) {
		super(headerRequest, password);
		this.account = account;
	}

}
