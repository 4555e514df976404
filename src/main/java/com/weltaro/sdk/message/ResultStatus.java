/*
 * Status code, info text and result string returned to the WAP side, readable only through
 * getters.
 */
package com.weltaro.sdk.message;

/**
 * 返回给WAP
 */
public class ResultStatus {

    String statusCode;
    String info;

    String result;

    public String getStatusCode() {
        return statusCode;
    }

    public String getInfo() {
        return info;
    }

    public String getResult() {
        return result;
    }

}
