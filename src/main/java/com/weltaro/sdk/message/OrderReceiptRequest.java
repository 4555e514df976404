/*
 * Reports how the pay SMS for a sequence number went: the send result, a type and a failure
 * description.
 */
package com.weltaro.sdk.message;

public class OrderReceiptRequest extends RequestBase {

	private String sequenceNo;

	private int smsSendResult;// 短信发送结果

	private int type;

	private String failedDesc;// 失败描述

	public OrderReceiptRequest(HeaderRequest headerRequest, String sequenceNo,
			int smsSendResult, int type, String failedDesc) {
		super(headerRequest);
		this.sequenceNo = sequenceNo;
		this.smsSendResult = smsSendResult;
		this.type = type;
		this.failedDesc = failedDesc;
	}

}
