package com.weltaro.sdk.message;

public class OrderResponse extends UserLoginResponse {

	public OrderResponse() {
		super();
	}

}
