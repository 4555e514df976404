/*
 * Starts an Alipay payment on a new thread, first binding to the Alipay app's IAlixPay service
 * when no remote service is held. The bound flag is set on entry, so while it stays true any
 * further pay call returns false. RemoteConnection, RemoteCallback and PayRunnable are each given
 * this object and can reach its package-visible fields.
 */
package com.weltaro.sdk.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;

import com.alipay.android.app.IAlixPay;
import com.alipay.android.app.IRemoteServiceCallback;

public class SecurePayer {
	static String TAG = "MobileSecurePayer";
	Integer lock = 0;
	IAlixPay remoteService = null;
	boolean bound = false;
	Activity activity = null;

	ServiceConnection connection = new RemoteConnection(this);
	IRemoteServiceCallback remoteCallback = new RemoteCallback(this);

	public SecurePayer() {
	}

	/**
	 * 返回false表示已有支付在进行中
	 */	
	public boolean pay(String orderInfo, Handler callback, int what,
			Activity activity) {

		if (bound) {
			return false;
		}
		bound = true;

		this.activity = activity;
		if (remoteService == null) {
			this.activity.getApplicationContext().bindService(
					new Intent(IAlixPay.class.getName()).setPackage("com.alipay.android.app"), connection,
					Context.BIND_AUTO_CREATE);
		}

		Thread payThread = new Thread(new PayRunnable(this, orderInfo,
				what, callback));
		payThread.start();

		return true;
	}
}
