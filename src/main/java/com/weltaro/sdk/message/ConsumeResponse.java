/*
 * Common fields of replies to a deduction: the order id, the amount taken and the balance
 * afterwards.
 */
package com.weltaro.sdk.message;

public abstract class ConsumeResponse extends ResponseBase {

	private String orderID;

	// 扣费金额
	private long amount;

	private long balance;

	public String getOrderID() {
		return orderID;
	}

	public long getAmount() {
		return amount;
	}

	public long getBalance() {
		return balance;
	}

}
