/*
 * Response carrying nothing beyond the common header and its success flag.
 */
package com.weltaro.sdk.message;

public class ExtraResponse extends ResponseBase {

    public ExtraResponse() {
        super();
    }

}
