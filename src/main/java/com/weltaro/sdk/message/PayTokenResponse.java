/*
 * Charge response that also carries tokenId, bargainorId, secretKey and sign; only the first two
 * have getters.
 */
package com.weltaro.sdk.message;

public class PayTokenResponse extends ChargeResponse {
    private String tokenId;
    private String bargainorId;
    private String secretKey;
    private String sign;

    public String getTokenId() {
        return tokenId;
    }


    public String getBargainorId() {
        return this.bargainorId;
    }

    public PayTokenResponse() {
        super();
    }
}
