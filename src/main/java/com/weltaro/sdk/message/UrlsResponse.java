/*
 * Response carrying three URL arrays; only billingUrls has a getter here.
 */
package com.weltaro.sdk.message;

public class UrlsResponse extends ResponseBase {

	private String[] gameHallUrls;
	private String[] caraShowUrls;
	private String[] billingUrls;

	/**
	 * @return the billingUrls
	 */
	public String[] getBillingUrls() {
		return billingUrls;
	}

	public UrlsResponse() {
		super();
	}

}
