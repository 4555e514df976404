package com.weltaro.sdk.message;

/**
 * One billing entry of a BalanceResponse. All fields are read-only and payAmount has no getter.
 * Strings and arrays are null when they were not provided.
 */
public class WapBase {

    private String baseType;
    private String channelID; // 渠道ID
    private String productID; // 商品ID
    private long payAmount; // 付款金额
    private String payPopup; // 支付方式
    private String[] extensiveParams; // 扩展参数
    private String sequenceNo;
    private String callbackParam;

    public String getSequenceNo() {
        return sequenceNo;
    }

    /**
     * @return the baseType
     */
    public String getBaseType() {
        return baseType;
    }

    /**
     * @return the channelID
     */
    public String getChannelID() {
        return channelID;
    }

    /**
     * @return the productID
     */
    public String getProductID() {
        return productID;
    }

    /**
     * @return the payPopup
     */
    public String getPayPopup() {
        return payPopup;
    }

    /**
     * @return the extensiveParams
     */
    public String[] getExtensiveParams() {
        return extensiveParams;
    }

    /**
     * @return the callbackParam
     */
    public String getCallbackParam() {
        return callbackParam;
    }

}
