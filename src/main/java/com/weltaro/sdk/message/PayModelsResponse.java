/*
 * Response listing the pay method names the server offers.
 */
package com.weltaro.sdk.message;

public class PayModelsResponse extends ResponseBase {
	private String[] payModels;

	public PayModelsResponse() {
		super();
	}

	public String[] getPayModels() {
		return this.payModels;
	}

}
