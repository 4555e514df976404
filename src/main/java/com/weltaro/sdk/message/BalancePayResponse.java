/*
 * Answer to a balance payment; it adds nothing to ChargeResponse.
 */
package com.weltaro.sdk.message;

public class BalancePayResponse extends ChargeResponse {

	public BalancePayResponse() {
		super();
	}

}
