/*
 * Response carrying one account balance amount beside the common header.
 */
package com.weltaro.sdk.message;

public class AmountResponse extends ResponseBase {

	/**
	 * 账户余额
	 */
	private long amount;

	public long getAmount() {
		return amount;
	}

	public AmountResponse() {
		super();
	}

}
