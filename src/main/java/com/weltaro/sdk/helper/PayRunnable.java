/*
 * Runs on a worker thread and waits on the payer's lock until RemoteConnection supplies the
 * service. It then pays the order with the callback registered, unbinds, and posts the result
 * string or the exception text to the handler under the given what code.
 */
package com.weltaro.sdk.helper;

import android.os.Handler;
import android.os.Message;

/**
 * 支付线程：等服务连上后支付订单，把支付宝返回的结果串交给handler
 */
class PayRunnable implements Runnable {
	final SecurePayer payer;
	private final String orderInfo;
	private final int what;
	private final Handler handler;

	PayRunnable(SecurePayer payer, String orderInfo, int what, Handler handler) {
		this.payer = payer;
		this.orderInfo = orderInfo;
		this.what = what;
		this.handler = handler;
	}

	@Override
	public void run() {
		String result;
		try {
			synchronized (payer.lock) {
				// The check and the wait share the lock with RemoteConnection, so a service that
				// is already connected is used at once and a later notify cannot be missed.
				if (payer.remoteService == null) {
					payer.lock.wait();
				}
			}
			payer.remoteService.registerCallback(payer.remoteCallback);
			result = payer.remoteService.pay(orderInfo);
			payer.remoteService.unregisterCallback(payer.remoteCallback);
		} catch (Exception e) {
			// 结果串的格式不对时，AlipayResultHandler 显示 "支付宝支付失败：" + 结果串
			result = e.toString();
		}
		// Unbinding and clearing the bound state happen after success and after failure alike.
		payer.activity.getApplicationContext().unbindService(payer.connection);
		payer.remoteService = null;
		payer.bound = false;

		Message msg = new Message();
		msg.what = what;
		msg.obj = result;
		handler.sendMessage(msg);
	}
}
