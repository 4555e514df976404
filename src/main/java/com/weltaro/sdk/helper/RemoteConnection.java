/*
 * Hands the bound Alipay service to the waiting PayRunnable. On connect it stores the interface on
 * the payer and wakes the waiter under the shared lock; on disconnect it clears it.
 */
package com.weltaro.sdk.helper;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.alipay.android.app.IAlixPay;

/**
 * 支付宝服务的连接：连上后唤醒等待中的支付线程
 */
class RemoteConnection implements ServiceConnection {
	final SecurePayer payer;

	RemoteConnection(SecurePayer payer) {
		this.payer = payer;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		synchronized (payer.lock) {
			payer.remoteService = IAlixPay.Stub.asInterface(service);
			// Storing and notifying inside the lock means the waiter sees the service as soon as
			// it wakes.
			payer.lock.notify();
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		payer.remoteService = null;
	}
}
