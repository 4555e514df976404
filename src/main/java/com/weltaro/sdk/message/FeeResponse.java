/*
 * Fee query answer: the tip shown to the payer and the minimum seconds between quick payments.
 */
package com.weltaro.sdk.message;

public class FeeResponse extends ResponseBase {

	/**
	 * 资费提示
	 */
	private String payTip;

	/**
	 * 两次快捷支付的最小间隔（秒）
	 */
	private int payInterval;

	public FeeResponse() {
		super();
	}

	public String getPayTip() {
		return payTip;
	}

	public int getPayInterval() {
		return payInterval;
	}

}
