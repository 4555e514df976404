/*
 * Sends one order receipt through PayApi.CpPayApi.sendOrderReceipt after checking its inputs, and
 * reports the outcome as a boolean.
 */
package com.weltaro.sdk.message;

import android.content.Context;

import com.weltaro.sdk.log.WeltaroLog;

public class ReceiptSmsSender {

	private Context context = null;
	private String sequenceNo;
	/**
	 * -1 marks an unset value; send refuses to call out while this or type is still -1, and
	 * likewise when context is null or sequenceNo is empty.
	 */
	private int smsSendResult = -1;
	private int type = -1;
	private String failedDesc = null;

	public ReceiptSmsSender(Context context, String sequenceNo ,
		      int smsSendResult , int type , String failedDesc){
		this.context = context;
		this.sequenceNo = sequenceNo;
		this.smsSendResult = smsSendResult;
		this.type = type;
		this.failedDesc = failedDesc;
	}

	public boolean send(){

		boolean r = false;
		if (context == null || sequenceNo == null || sequenceNo.equals("")
				|| smsSendResult == -1 || type == -1) {
			WeltaroLog.logInfo("SendOrderReceipt err");
			r = false;
		} else {


			Object result = PayApi.CpPayApi.sendOrderReceipt(context,
					sequenceNo, smsSendResult, type, this.failedDesc);

			// Any non-null reply counts as success; its contents are not inspected.
			if (result == null) {
				WeltaroLog.logInfo("SendOrderReceipt err");
				r = false;

			} else {
				r = true;

			}

		}

		return r;


	}

}
