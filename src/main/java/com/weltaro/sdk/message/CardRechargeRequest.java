/*
 * Request that submits an array of prepaid cards against one order id; both are stored as passed
 * and have no getters.
 */
package com.weltaro.sdk.message;

public class CardRechargeRequest extends RequestBase {
    private String orderID;// 订单号
    private RechargeCard[] rechargeCards;

    public CardRechargeRequest(HeaderRequest headerRequest, String orderID,
                               RechargeCard[] rechargeCards) {
        super(headerRequest);
        this.orderID = orderID;
        this.rechargeCards = rechargeCards;
    }

}
