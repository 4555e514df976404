/*
 * Response carrying only the common header and its success flag.
 */
package com.weltaro.sdk.message;

public class RechargeHistoryResponse extends ResponseBase {

	public RechargeHistoryResponse() {
		super();
	}

}
