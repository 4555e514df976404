/*
 * One prepaid card entry for a recharge request: number, password, face amount and card type code,
 * set once in the constructor.
 */
package com.weltaro.sdk.message;

public class RechargeCard {

    private String cardNo;
    private String cardPwd;
    private int cardAmount;
    private String cardType;

    public RechargeCard(String cardNo, String cardPwd, int cardAmount,
                        String cardType) {
        super();
        this.cardNo = cardNo;
        this.cardPwd = cardPwd;
        this.cardAmount = cardAmount;
        this.cardType = cardType;
    }
}
