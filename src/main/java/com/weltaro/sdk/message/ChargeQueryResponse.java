/*
 * Concrete form of the abstract ChargeResponse, adding no fields.
 */
package com.weltaro.sdk.message;

public class ChargeQueryResponse extends ChargeResponse {

    public ChargeQueryResponse() {
        super();
    }

}
