/*
 * Request reporting an order's outcome to the server. It carries the server, game, channel and
 * order ids, the amount paid, a status string and a platform name. It also carries the third
 * party's own order number, product text, caller pass-through data and the return URL.
 */
package com.weltaro.sdk.message;

public class OrderNotifyRequest extends RequestBase {

    private String serverID;

    private String gameID;

    private String chargeID;// 充值通道ID

    private String orderID;

    private long payAmount;// 支付金额

    /**
     * Kept as a free-form string; the constructor stores any value, as does platform, without
     * checking it.
     */
    private String status;

    private String platform;

    private String thirdpartyOrderID;// 第三方订单号

    private String productIntro;// 商品描述

    private String callbackInfo;// 游戏透传信息

    private String payUrl;// 支付完成后返回URL

    public OrderNotifyRequest(HeaderRequest headerRequest, String serverID,
                              String gameID, String chargeID, String orderID, long payAmount,
                              String status, String platform, String thirdpartyOrderID,
                              String productIntro, String callbackInfo, String payUrl) {
        super(headerRequest);
        this.serverID = serverID;
        this.gameID = gameID;
        this.chargeID = chargeID;
        this.orderID = orderID;
        this.payAmount = payAmount;
        this.status = status;
        this.platform = platform;
        this.thirdpartyOrderID = thirdpartyOrderID;
        this.productIntro = productIntro;
        this.callbackInfo = callbackInfo;
        this.payUrl = payUrl;

    }

}
