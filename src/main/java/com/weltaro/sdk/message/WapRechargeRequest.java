/*
 * Request that recharges through a WAP entry. It shares sequenceNo, baseType, channelID, productID
 * and extensiveParams with WapBase and adds cid, all stored exactly as passed.
 */
package com.weltaro.sdk.message;

public class WapRechargeRequest extends RequestBase {

    private String sequenceNo;
    private String baseType;
    private String channelID; // 渠道ID
    private String productID; // 商品ID
    private String cid;
    private String[] extensiveParams; // 扩展参数

    public WapRechargeRequest(HeaderRequest headerRequest, String sequenceNo,
                              String baseType, String channelID, String productID, String cid,
                              String[] extensiveParams) {
        super(headerRequest);
        this.sequenceNo = sequenceNo;
        this.baseType = baseType;
        this.channelID = channelID;
        this.productID = productID;
        this.cid=cid;
        this.extensiveParams = extensiveParams;
    }

}
