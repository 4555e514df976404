/*
 * Charge order that is paid with recharge cards carried alongside it.
 */
package com.weltaro.sdk.message;

public class CardPayRequest extends ChargeOrderRequest {

	private RechargeCard[] rechargeCards;

	public CardPayRequest(HeaderRequest headerRequest, String serverID,
			String gameID, String chargeID, String orderID, long payAmount,
			String callbackInfo, String payUrl, RechargeCard[] rechargeCards) {
		// Recharge amount is 0 and the old order, region and last two fields are null; only the
		// cards are added.
		super(headerRequest, serverID, gameID, chargeID, orderID, payAmount,
				callbackInfo, payUrl, 0, null, null, null, null, null);
		this.rechargeCards = rechargeCards;
	}

}
