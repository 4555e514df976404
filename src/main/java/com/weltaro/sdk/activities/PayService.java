/*
 * Keeps payment receipts on disk and sends them from a worker thread, retrying when sending fails.
 * onStartCommand checks the incoming intent, builds a receipt, saves it through ReceiptDao and
 * adds it to receiptQueue. run() takes receipts from that queue and calls sendReceipt up to six
 * times each. On success it posts message 1 to handler. A receipt that fails all six tries goes
 * into failedReceipts, and the next start command puts those back on the queue. When the worker
 * ends through interruption or an exception, it posts message 2.
 */
package com.weltaro.sdk.activities;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.weltaro.sdk.log.WeltaroLog;
import com.weltaro.sdk.manager.PaySdkManager;
import com.weltaro.sdk.message.PayApi;
import com.weltaro.sdk.message.ReceiptSmsSender;
import com.weltaro.sdk.receipt.Receipt;
import com.weltaro.sdk.receipt.ReceiptDao;
import com.weltaro.sdk.receipt.ReceiptDetail;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

public class PayService extends Service implements Runnable {
	Thread worker = null;
	/**
	 * Holds receipts that failed all six tries. Access goes through its own monitor because both
	 * the worker thread and onStartCommand touch it.
	 */
	ArrayList<Receipt> failedReceipts;
	LinkedBlockingQueue<Receipt> receiptQueue;
	Handler handler;
	Runnable retryTask;

	private boolean started = false;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Creates the queue and the failure list on first use, then queues the receipts ReceiptDao has
	 * saved. While there is no current account it loads nothing and returns false, so
	 * onStartCommand tries again on a later call.
	 */
	private boolean loadReceipts() {

		if (receiptQueue == null) {
			receiptQueue = new LinkedBlockingQueue<Receipt>();
		}
		if (failedReceipts == null) {
			failedReceipts = new ArrayList<Receipt>();
		}

		if (PaySdkManager.getInstance().getCurrentAccount() == null)
			return false;

		// load saved receipts
		List<Receipt> receiptList = ReceiptDao.getInstance(this).loadReceipts();
		if ((receiptList != null) && (receiptList.size() > 0)) {
			for (Receipt receipt : receiptList) {
				receiptQueue.add(receipt);
			}
		}
		return true;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		started = loadReceipts();
		handler = new ServiceReceiptHandler(this);
		retryTask = new FlushReceiptsRunnable(this);
		worker = new Thread(this);
		worker.start();
	}

	@Override
	public void onDestroy() {
		// Interrupting makes the blocked take() throw, which ends run() through its catch block.
		// Setting worker to null lets onStartCommand start a fresh worker.
		if (worker != null) {
			worker.interrupt();
			worker = null;
		}
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) 
	{
		// A sticky service gets a null intent when the system restarts it. Nothing is queued in
		// that case.
		if(intent==null) {
			WeltaroLog.logInfo("intent is null.");
		} else if ("com.weltaro.sdk.OrderReceipt".equals(intent.getAction()) 
				|| "com.weltaro.sdk.Start".equals(intent.getAction())) {
			if (!started)
				started = loadReceipts();
			if (worker == null) {
				worker = new Thread(this);
				worker.start();
			}
			WeltaroLog.logInfo("onPayService. action="+intent.getAction());
			
			if ("com.weltaro.sdk.OrderReceipt".equals(intent.getAction())) {
				WeltaroLog.logInfo("handle receipt.");
				Receipt receipt = new Receipt();
				ReceiptDetail detail;
				int payType = intent.getIntExtra("class", -1);
				String payPlatform = intent.getStringExtra("platform");
				// The payment-proxy path needs a platform that is either MM or paired with class
				// 1. Class 1 with no platform falls through to the SMS branch.
				if (payPlatform != null 
					&& (payPlatform.equals("MM") || payType == 1)) {
					String gameId = intent.getStringExtra("gameID");
					String orderId = intent.getStringExtra("orderID");
					long payAmount = intent.getLongExtra("payAmount", -1);
					String payStatus = intent.getStringExtra("status");
					String tpOrderId = intent.getStringExtra("thirdpartyOrderID");
					String callbackInfo = intent.getStringExtra("callbackInfo");
					String payUrl = intent.getStringExtra("payUrl");
					// callbackInfo and payUrl may be missing. If any other field is absent, or
					// payAmount is 0 or less (the default is -1), the intent is dropped unsaved
					// and the failure requeue below is skipped.
					if (gameId == null || gameId.length() <= 0
							|| orderId == null || orderId.length() <= 0	|| payAmount <= 0
							|| payStatus == null || payStatus.length() <= 0
							|| tpOrderId == null || tpOrderId.length() <= 0) {
						return START_STICKY;
					}
					detail = new ReceiptDetail(gameId, orderId,payAmount,payStatus,
							payPlatform,tpOrderId,callbackInfo,payUrl);
					detail.setPayClass(1);
				} else {
					WeltaroLog.logInfo("handle receipt.");
					String sequenceNo = intent.getStringExtra("sequenceNo");
					int result = intent.getIntExtra("smsSendResult", -1);
					int receiptType = intent.getIntExtra("receiptType", -1);
					String content = intent.getStringExtra("resultDesc");
					// -1 marks a missing int extra, so an intent without smsSendResult or
					// receiptType is ignored.
					if (sequenceNo == null || result == -1
							|| sequenceNo.length() <= 0
							|| receiptType == -1) {
						return START_STICKY;
					}
					detail = new ReceiptDetail(sequenceNo, result, receiptType, content);
					detail.setPayClass(0);
				}
				receipt.setDetail(detail);
				// The receipt is saved before it is queued, so it survives a restart. The returned
				// row id is kept for logging.
				long rowId = ReceiptDao.getInstance(this).saveReceipt(receipt);
				receipt.setRowId(rowId);
				WeltaroLog.logInfo("receipt id="+rowId);
				receiptQueue.add(receipt);
			}
			
			// Each start command gives failed receipts another round by moving them back onto the
			// queue.
			synchronized (failedReceipts) {
				if (failedReceipts.size() > 0) {
					for (Receipt r : failedReceipts) {
						WeltaroLog.logInfo("add receipt to queue:"+r.getRowId());
						receiptQueue.add(r);
					}
					failedReceipts.clear();
				}
			}
		}

		return START_STICKY;
	}

	private boolean sendReceipt(Receipt receipt) {
		boolean result = true;
		ReceiptDetail detail = receipt.getDetail();
		// On the proxy path a null return counts as failure. On the SMS path the result of send()
		// decides.
		if ("MM".equals(detail.getPlatform()) || detail.getPayClass()==1) {
			WeltaroLog.logInfo("cpPayProxy start...");
			if (PayApi.CpPayProxy.pay(this,"0",detail.getGameId(),"0",detail.getOrderId(),
					detail.getPayAmount(),detail.getStatus(),detail.getPlatform(),detail.getThirdpartyOrderId(),
					detail.getCallbackInfo(),detail.getPayUrl()) == null) {
				result = false;
				WeltaroLog.logInfo("cpPayTask failed.");
			}else {
				WeltaroLog.logInfo("cpPayTask OK.");
			}
		} else {
			final ReceiptSmsSender receiptSmsSender = new ReceiptSmsSender(this,
					detail.getSequenceNo(), detail.getResult(), detail.getReceiptType(), detail.getResultDesc());
			WeltaroLog.logInfo("SendOrderReceiptInfo start.");
			WeltaroLog.logInfo("detail.getSequenceNo=" + detail.getSequenceNo()
					+ ", detail.getResult=" + detail.getResult());
			if (receiptSmsSender.send()) {
				WeltaroLog.logInfo("receipt OK");
				result = true;
			} else {
				result = false;
			}
		}
		return result;
	}

	@Override
	public void run() {
		WeltaroLog.logInfo("scheduleThread.start()");
		try {
			while(!Thread.interrupted()) {
				WeltaroLog.logInfo("waiting receiptQueue.take()...");
				Receipt receipt = receiptQueue.take();
				WeltaroLog.logInfo("retrive one receipt from queue");
				if (receipt != null && receipt.getDetail() != null) {
					int count = 0;
					// Makes up to six tries, with a 2 s sleep after each failure. Success on the
					// third try breaks with count 2. Six failures leave count at 6 after about 12
					// s of sleeping.
					for (count = 0; count < 6; ++count) {
						// Thread.interrupted() clears the flag, so this throw carries the
						// interruption to the catch block.
						if (Thread.interrupted()) {
							throw new Exception("interrupted");
						}
						if (sendReceipt(receipt))
							break;
						Thread.sleep(2000L);
					}
					
					WeltaroLog.logInfo("retryCount: " + count);
					if (count == 6) {
						synchronized (failedReceipts) {
							WeltaroLog.logInfo("add receipt to failure list:"+receipt.getRowId());
							failedReceipts.add(receipt);
							// The delayed retryTask is scheduled only when nothing else is waiting
							// in the queue.
							if (receiptQueue.isEmpty() && handler != null) {
								handler.postDelayed(retryTask, 15000L);
							}
						}

					}
					else {
						// what 1, with the receipt as obj, reports a sent receipt.
						Message msg = new Message();
						msg.what = 1;
						msg.obj = receipt;
						handler.sendMessage(msg);
					}
				}
			}
			WeltaroLog.logInfo("interrupted().");
			// Leaving the loop takes the same catch path as an interruption.
			throw new Exception("interrupted");
		} catch (Exception e) {
			Log.i("MYLOG","task exception");
			// Any exception ends the worker and posts what 2, including one thrown by take() or
			// sleep() on interruption.
			Message msg = new Message();
			msg.what = 2;
			handler.sendMessage(msg);
		}

	}

}
