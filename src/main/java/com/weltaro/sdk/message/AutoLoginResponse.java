package com.weltaro.sdk.message;

public class AutoLoginResponse extends UserLoginResponse {

	public AutoLoginResponse() {
		super();
	}

}
