/*
 * Stand-in for the CNZZ analytics SDK (the real one can't be had): it takes the calls the SDK makes
 * and only logs them.
 */
package com.cnzz.mobile.android.sdk;

import android.content.Context;
import android.util.Log;

public class MobileProbe {
	private static final String TAG = "MobileProbe";

	public static void onCreate(Context context) {
		Log.d(TAG, "onCreate " + context.getClass().getSimpleName());
	}

	public static void onResume(Context context) {
		Log.d(TAG, "onResume " + context.getClass().getSimpleName());
	}

	public static void onPause(Context context) {
		Log.d(TAG, "onPause " + context.getClass().getSimpleName());
	}

	public static void onExit(Context context) {
		Log.d(TAG, "onExit " + context.getClass().getSimpleName());
	}

	public static void onEvent(Context context, String event, long count) {
		Log.d(TAG, "onEvent " + event + " " + count);
	}

	public static void onEventBegin(Context context, String event) {
		Log.d(TAG, "onEventBegin " + event);
	}

	public static void onEventEnd(Context context, String event) {
		Log.d(TAG, "onEventEnd " + event);
	}

	public static void onError(Context context, String error) {
		Log.d(TAG, "onError " + error);
	}
}
