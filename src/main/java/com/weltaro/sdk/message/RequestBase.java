/*
 * Root of all requests, holding the header every request carries.
 */
package com.weltaro.sdk.message;

public abstract class RequestBase {

	public RequestBase(HeaderRequest headerRequest) {
		super();
		this.headerRequest = headerRequest;
	}

	private HeaderRequest headerRequest;

}
