/*
 * Moves every receipt from the service's failed list into its receipt queue and then empties the
 * list. All of this runs under a lock on the failed list, the same lock ServiceReceiptHandler
 * takes for its size check.
 */
package com.weltaro.sdk.activities;

import java.util.Iterator;

import android.util.Log;

import com.weltaro.sdk.log.WeltaroLog;
import com.weltaro.sdk.receipt.Receipt;

class FlushReceiptsRunnable implements Runnable {
	
	final PayService service;
	
	FlushReceiptsRunnable(PayService service) {
		this.service = service;
	}
	
	@Override
	public void run() {
		
		Log.i("MYLOG", "delayed msg!!");

		if (service.failedReceipts != null) {

			synchronized (service.failedReceipts) {
				if (service.failedReceipts.size() > 0) {

					Iterator<Receipt> it;
					it = service.failedReceipts.iterator();
					while (it.hasNext()) {

						Receipt r = it.next();
						WeltaroLog.logInfo("add receipt to queue:" + r.getRowId());
						service.receiptQueue.add(r);

					}

					// The list is cleared after the loop and still inside the lock, so a later run
					// does not queue these receipts again.
					service.failedReceipts.clear();
				}
			}
		}		
	}
}
