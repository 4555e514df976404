/*
 * Holds one receipt's content in one of two shapes: an order notice filled by the eight-argument
 * constructor, or an SMS pay reply filled by the four-argument one. The fields of the other shape
 * stay null or 0. Neither constructor sets payClass, so it stays 0 until setPayClass is called. An
 * order notice therefore reads as an SMS reply unless setPayClass(1) is called on it.
 */
package com.weltaro.sdk.receipt;

/**
 * 收据内容，以Gson JSON加密保存。payClass 1：订单通知；0：短信支付回执。
 */
public class ReceiptDetail {

	private int payClass;

	// 订单通知
	private String gameId;
	/**
	 * Package-private, unlike the other fields, so code in this package can read or set it
	 * directly.
	 */
	String orderId;
	private long payAmount;
	private String status;
	private String platform;
	private String thirdpartyOrderId;
	private String callbackInfo;
	private String payUrl;

	// 短信支付回执
	private String sequenceNo;
	private int result;
	private int receiptType;
	private String resultDesc;

	public ReceiptDetail(String gameId, String orderId, long payAmount, String status, String platform,
			String thirdpartyOrderId, String callbackInfo, String payUrl) {
		this.gameId = gameId;
		this.orderId = orderId;
		this.payAmount = payAmount;
		this.status = status;
		this.platform = platform;
		this.thirdpartyOrderId = thirdpartyOrderId;
		this.callbackInfo = callbackInfo;
		this.payUrl = payUrl;
	}

	/**
	 * With this constructor every order-notice field is null and payAmount is 0.
	 */
	public ReceiptDetail(String sequenceNo, int result, int receiptType, String resultDesc) {
		this.sequenceNo = sequenceNo;
		this.result = result;
		this.receiptType = receiptType;
		this.resultDesc = resultDesc;
	}

	public int getPayClass() {
		return payClass;
	}

	public void setPayClass(int payClass) {
		this.payClass = payClass;
	}

	public String getGameId() {
		return gameId;
	}

	public String getOrderId() {
		return orderId;
	}

	public long getPayAmount() {
		return payAmount;
	}

	public String getStatus() {
		return status;
	}

	public String getPlatform() {
		return platform;
	}

	public String getThirdpartyOrderId() {
		return thirdpartyOrderId;
	}

	public String getCallbackInfo() {
		return callbackInfo;
	}

	public String getPayUrl() {
		return payUrl;
	}

	public String getSequenceNo() {
		return sequenceNo;
	}

	public int getResult() {
		return result;
	}

	public int getReceiptType() {
		return receiptType;
	}

	public String getResultDesc() {
		return resultDesc;
	}
}
