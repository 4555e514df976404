/*
 * Common fields of charge replies: order id, amount paid, resulting balance and recharge amount;
 * rechargeAmount has no getter.
 */
package com.weltaro.sdk.message;

public abstract class ChargeResponse extends ResponseBase {

	private String orderID;
	private long payAmount;
	private long balance;
	private long rechargeAmount;

	public String getOrderID() {
		return orderID;
	}

	public long getPayAmount() {
		return payAmount;
	}

	/**
	 * 当前余额
	 */
	public long getBalance() {
		return balance;
	}

}
