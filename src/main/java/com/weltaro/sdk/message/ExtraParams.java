/*
 * Groups the order details that PayRequest.setExtraPara attaches to a pay request: game, server
 * and channel ids, order id, product text, caller pass-through data and the return URL.
 */
package com.weltaro.sdk.message;

public class ExtraParams {

    private String gameID;

    private String serverID;

    private String chargeID;// 充值通道ID

    private String orderID;

    private String productIntro;

    private String callbackInfo;

    private String payUrl;// 支付完成后返回的url

    /**
     * Stores every value as passed; only game id, order id, callback info and pay URL have
     * getters.
     */
    public ExtraParams(String gameID, String serverID, String chargeID,
                       String orderID, String productIntro, String callbackInfo,
                       String payUrl) {
        super();
        this.gameID = gameID;
        this.serverID = serverID;
        this.chargeID = chargeID;
        this.orderID = orderID;
        this.productIntro = productIntro;
        this.callbackInfo = callbackInfo;
        this.payUrl = payUrl;
    }

    public String getGameID() {
        return gameID;
    }

    public String getOrderID() {
        return orderID;
    }

    public String getCallbackInfo() {
        return callbackInfo;
    }

    public String getPayUrl() {
        return payUrl;
    }

}
