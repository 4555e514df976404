/*
 * Request carrying only the common header, with no extra fields.
 */
package com.weltaro.sdk.message;

public class QueryRequest extends RequestBase {

	public QueryRequest(HeaderRequest headerRequest) {
		super(headerRequest);
	}
}
