/*
 * Header sent first in every request. PayApi fills it from the session, the current account and
 * DeviceInfo, and leaves a field null when that value is unknown.
 */
package com.weltaro.sdk.message;

/**
 * 请求头：每个请求的第一个参数
 */
public class HeaderRequest {

	private String gameID;// 会话中的游戏ID

	private String userID;

	private String ticket;// 登录票据

	private String sdkVersion;

	private String channelID;

	private String imei;

	private String imsi;

	public HeaderRequest(String gameID, String userID, String ticket,
			String sdkVersion, String channelID, String imei, String imsi) {
		super();
		this.gameID = gameID;
		this.userID = userID;
		this.ticket = ticket;
		this.sdkVersion = sdkVersion;
		this.channelID = channelID;
		this.imei = imei;
		this.imsi = imsi;
	}

}
