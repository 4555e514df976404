/*
 * Lets the Alipay service open its own screens: each request becomes an explicit MAIN intent for
 * the named class, carries its extras, and is started from the payer's activity.
 */
package com.weltaro.sdk.helper;

import android.content.Intent;
import android.os.Bundle;

import com.alipay.android.app.IRemoteServiceCallback;

/**
 * 支付宝服务的回调：让支付宝在当前Activity中打开自己的界面
 */
class RemoteCallback extends IRemoteServiceCallback.Stub {
	final SecurePayer payer;

	RemoteCallback(SecurePayer payer) {
		this.payer = payer;
	}

	@Override
	public void startActivity(String packageName, String className, Bundle extras) {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.setClassName(packageName, className);
		if (extras != null) {
			intent.putExtras(extras);
		}
		payer.activity.startActivity(intent);
	}
}
