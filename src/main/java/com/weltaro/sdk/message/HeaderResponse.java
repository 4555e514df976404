/*
 * Header of every answer; isSuccess holds only for the exact code SUCCESS, so a null code counts
 * as failure.
 */
package com.weltaro.sdk.message;

/**
 * 应答头：每个应答都带有
 */
public class HeaderResponse {

	private String resultCode;

	private String resultMessage;

	private String userId;

	public String getResultCode() {
		return resultCode;
	}

	public String getResultMessage() {
		return resultMessage;
	}

	public String getUserId() {
		return userId;
	}

	public boolean isSuccess() {
		return "SUCCESS".equals(resultCode);
	}

}
