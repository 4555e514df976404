/*
 * Header-only request with no fields of its own.
 */
package com.weltaro.sdk.message;

public class SimpleRequest extends RequestBase {

	public SimpleRequest(HeaderRequest headerRequest) {
		super(headerRequest);
	}
}
