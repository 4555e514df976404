/*
 * Response carrying an account balance and an array of WapBase payment entries, read through
 * getters only.
 */
package com.weltaro.sdk.message;

public class BalanceResponse extends ResponseBase {

	private long balance;

	private WapBase[] wapBases;

	public BalanceResponse() {
		super();
	}

	/**
	 * @return the wapBases
	 */
	public WapBase[] getWapBases() {
		return wapBases;
	}

	/**
	 * @return the balance
	 */
	public long getBalance() {
		return balance;
	}

}
