/*
 * Tells whether the Alipay service package is installed. When it is not, it reports false and
 * starts UpdateManager's install prompt for an AlipayService.apk in external storage.
 */
package com.weltaro.sdk.alipay;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Environment;

import com.weltaro.sdk.helper.UpdateManager;

import java.io.File;

/**
 * 检查支付宝是否已安装，未安装时提示安装
 */
public class AlipayServiceChecker {
	private static final String PACKAGE_NAME = "com.alipay.android.app";
	private final Activity activity;

	public AlipayServiceChecker(Activity activity) {
		this.activity = activity;
	}

	public boolean checkService() {
		try {
			// getPackageInfo throws NameNotFoundException for a missing package, and that
			// exception is how absence is detected.
			activity.getPackageManager().getPackageInfo(PACKAGE_NAME, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			new UpdateManager(activity).showInstallPrompt(
					new File(Environment.getExternalStorageDirectory(), "AlipayService.apk"));
			return false;
		}
	}
}
