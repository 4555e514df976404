package com.weltaro.sdk.message;

public class WapResponse extends UserLoginResponse {

	public WapResponse() {
		super();
	}

}
