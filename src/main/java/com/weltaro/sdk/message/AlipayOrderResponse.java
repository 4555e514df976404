/*
 * Server answer to an Alipay order: the order text to hand to Alipay and the key for checking its
 * signed result.
 */
package com.weltaro.sdk.message;

public class AlipayOrderResponse extends ChargeResponse {

	/**
	 * 交给支付宝的订单信息
	 */
	private String payInfo;

	/**
	 * 验证支付宝结果签名的公钥
	 */
	private String signKey;

	public AlipayOrderResponse() {
		super();
	}

	public String getPayInfo() {
		return payInfo;
	}

	public String getSignKey() {
		return signKey;
	}

}
