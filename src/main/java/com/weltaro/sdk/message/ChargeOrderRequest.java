/*
 * Request that creates a charge order. It bundles the server, game, channel and order ids, the
 * amount to pay and the amount to recharge, and caller pass-through data. It also carries a return
 * URL, an earlier order id, the buyer's province and city, a product description and the accepted
 * pay methods.
 */
package com.weltaro.sdk.message;

public class ChargeOrderRequest extends RequestBase {

	private String serverID;

	private String gameID;

	private String chargeID;// 充值通道ID

	private String orderID;

	private long payAmount;// 支付金额

	private String callbackInfo;

	private String payUrl;// 支付完成后返回的url

	/**
	 * Kept apart from payAmount, so the amount paid and the amount credited can differ.
	 */
	private long rechargeAmount;// 充值金额

	private String oldOrderID;

	private String province;// 省份中文
	private String city;// 市中文
	private String productIntro;// 商品描述
	private String[] models;// 支持的支付方式

	public ChargeOrderRequest(HeaderRequest headerRequest, String serverID,
			String gameID, String chargeID, String orderID, long payAmount,
			String callbackInfo, String payUrl, long rechargeAmount,
			String oldOrderID, String province, String city,
			String productIntro, String[] models) {
		super(headerRequest);
		this.serverID = serverID;
		this.gameID = gameID;
		this.chargeID = chargeID;
		this.orderID = orderID;
		this.payAmount = payAmount;
		this.callbackInfo = callbackInfo;
		this.payUrl = payUrl;
		this.rechargeAmount = rechargeAmount;
		this.oldOrderID = oldOrderID;
		this.province = province;
		this.city = city;
		this.productIntro = productIntro;
		this.models = models;
	}

}
