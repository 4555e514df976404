/*
 * Request for a web payment. It carries server, game, channel and order ids, the amounts to pay
 * and to recharge, and caller pass-through data. It also carries a return URL, product text and a
 * numeric pay type.
 */
package com.weltaro.sdk.message;

public class WebPayRequest extends RequestBase {

    private String serverID;

    private String gameID;

    private String chargeID;// 充值通道ID

    private String orderID;

    private long payAmount;// 支付金额

    private String callbackInfo;

    private String payUrl;// 支付完成后返回的url

    private long rechargeAmount;// 充值金额

    private String productIntro;

    /**
     * Stored as given; the constructor accepts any int without checking it.
     */
    private int payType;// 支付类型

    public WebPayRequest(HeaderRequest headerRequest, String serverID,
                         String gameID, String chargeID, String orderID, long payAmount,
                         String callbackInfo, String payUrl, long rechargeAmount,
                         String productIntro, int payType) {
        super(headerRequest);
        this.serverID = serverID;
        this.gameID = gameID;
        this.chargeID = chargeID;
        this.orderID = orderID;
        this.payAmount = payAmount;
        this.callbackInfo = callbackInfo;
        this.payUrl = payUrl;
        this.rechargeAmount = rechargeAmount;
        this.productIntro = productIntro;
        this.payType = payType;

    }

}
