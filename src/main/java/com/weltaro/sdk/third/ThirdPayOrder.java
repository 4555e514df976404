/*
 * Plain mutable holder for one third-party payment order, filled through setters and read through
 * getters; nothing is validated, so unset strings stay null and payAmount stays 0.
 */
package com.weltaro.sdk.third;

/**
 * 第三方支付 订单
 *
 */
public class ThirdPayOrder {
	private String gameID;
	private String orderID;//游戏订单ID
	private long   payAmount;//支付金额
	/**
	 * Only stored and returned here; this class never reads or changes its contents.
	 */
	private String callbackInfo;//透传参数
    private String payUrl;//支付请求的URL
    private String thirdNotifyUrl;//三方支付结果通知地址
    
	public String getGameID() {
		return gameID;
	}
	
	public String getOrderID() {
		return orderID;
	}
	
	public long getPayAmount() {
		return payAmount;
	}
	public String getCallbackInfo() {
		return callbackInfo;
	}
	
    public String getPayUrl() {
		return payUrl;
	}
    
	public void setGameID(String gameID) {
		this.gameID = gameID;
	}
	public void setOrderID(String orderID) {
		this.orderID = orderID;
	}
	
	public void setPayAmount(long payAmount) {
		this.payAmount = payAmount;
	}
	public void setCallbackInfo(String callbackInfo) {
		this.callbackInfo = callbackInfo;
	}
	
	public void setPayUrl(String payUrl) {
		this.payUrl = payUrl;
	}
	/**
	 * Each field has its own getter and setter and none depends on another.
	 */
	public String getThirdNotifyUrl() {
		return thirdNotifyUrl;
	}
	public void setThirdNotifyUrl(String thirdNotifyUrl) {
		this.thirdNotifyUrl = thirdNotifyUrl;
	}
	

}
