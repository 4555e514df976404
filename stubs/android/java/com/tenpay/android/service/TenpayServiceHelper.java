/*
 * Stand-in for the Tenpay app's service helper (the real one can't be had): the members PayController
 * calls. pay answers the handler with the JSON TenpayResultHandler reads (message/ResultStatus);
 * it answers unpaid unless a test's own call setPaid(true) was made.
 */
package com.tenpay.android.service;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import com.google.gson.Gson;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class TenpayServiceHelper {
	private static final String PACKAGE_NAME = "com.tenpay.android.service";
	private static volatile boolean paid = false;

	private final Context context;
	private boolean logEnabled = false;

	public TenpayServiceHelper(Context context) {
		this.context = context;
	}

	/** A test's own call: the Tenpay app pays from now on. */
	public static void setPaid(boolean isPaid) {
		paid = isPaid;
	}

	/** Back to unpaid. */
	public static void reset() {
		paid = false;
	}

	public void setLogEnabled(boolean enabled) {
		logEnabled = enabled;
	}

	public boolean isTenpayServiceInstalled() {
		try {
			context.getPackageManager().getPackageInfo(PACKAGE_NAME, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public void installTenpayService() {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + PACKAGE_NAME));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public boolean pay(HashMap<String, String> params, Handler handler, int what) {
		Map<String, String> status = new LinkedHashMap<String, String>();
		status.put("statusCode", "0");
		status.put("info", paid ? "支付成功" : "用户取消支付");
		status.put("result", URLEncoder.encode("pay_result=" + (paid ? "0" : "1") + "&token_id=" + params.get("token_id")));
		String json = new Gson().toJson(status);
		if (logEnabled) {
			Log.d("TenpayServiceHelper", json);
		}
		handler.obtainMessage(what, json).sendToTarget();
		return true;
	}
}
