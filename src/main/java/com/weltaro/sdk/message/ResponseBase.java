/*
 * Root of all responses, holding the header that decides success.
 */
package com.weltaro.sdk.message;

public abstract class ResponseBase {

	public HeaderResponse getHeaderResponse() {
		return headerResponse;
	}

	private HeaderResponse headerResponse;

	/**
	 * False whenever the header is missing.
	 */
	public boolean isSuccess() {
		return this.headerResponse != null && this.headerResponse.isSuccess();
	}

}
