/*
 * Handles service messages. Message 0x1 deletes the processed receipt from storage and, if failed
 * receipts remain, schedules the retry task. Message 0x2 clears the service's worker reference.
 */
package com.weltaro.sdk.activities;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.weltaro.sdk.receipt.Receipt;
import com.weltaro.sdk.receipt.ReceiptDao;

class ServiceReceiptHandler extends Handler {

	final PayService service;

	ServiceReceiptHandler(PayService service) {
		this.service = service;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case 0x1:

			Receipt oriReceipt = (Receipt) msg.obj;

			if (oriReceipt != null) {
				ReceiptDao.getInstance(service).deleteReceipt(oriReceipt.getRowId());
				Log.i("MYLOG", "REMOVE OK");
			}

			boolean hasReceiptNeedRetry = false;
			int failedReceiptSize;

			// The size is read under the same lock FlushReceiptsRunnable holds, so it never sees
			// the list partway through a flush.
			synchronized (service.failedReceipts) {
				failedReceiptSize = service.failedReceipts.size();
			}
		
			if(failedReceiptSize > 0)
				hasReceiptNeedRetry = true;
		
			if(hasReceiptNeedRetry)
			{
				// For example, with two failed receipts left, retryTask runs on service.handler
				// 15,000 ms later; with none left, no retry is posted.
				service.handler.postDelayed(service.retryTask, 15*1000); // 15s
			}
			
			break;
		case 0x2:
			
			service.worker = null;

			break;
		}
	}
}
