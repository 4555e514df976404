/*
 * Consume-style response with order id, charged amount and balance, adding no fields.
 */
package com.weltaro.sdk.message;

public class AmountQueryResponse extends ConsumeResponse {

    public AmountQueryResponse() {
        super();
    }

}
