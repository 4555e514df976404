/*
 * Request for a payment of a given amount over the listed pay methods, with optional order details
 * added afterwards through setExtraPara.
 */
package com.weltaro.sdk.message;

public class PayRequest extends RequestBase {

	private String[] payModels = null;
	private ExtraParams extraPara;
	private long amount = 0;

	public PayRequest(HeaderRequest headerRequest, String[] payModels,
			long amount) {
		super(headerRequest);
		this.amount = amount;
		this.payModels = payModels;
	}

	public void setExtraPara(ExtraParams extraPara) {
		this.extraPara = extraPara;
	}

}
