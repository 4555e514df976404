/*
 * Reports on the mobile network and moves the device onto the cmwap access point. A query on the
 * telephony carriers provider finds the first APN row named cmwap, and its id is written as the
 * preferred APN. Mobile data is then switched on if it is off. Each call reads the system services
 * afresh from the held activity.
 */
package com.weltaro.sdk.log;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.telephony.TelephonyManager;

/**
 * 移动网络状态：移动网络是否可用、移动数据是否打开，以及切换到CMWAP接入点。
 */
public class NetworkState {

	private final Activity activity;

	public NetworkState(Activity activity) {
		this.activity = activity;
	}

	public boolean isMobileNetworkAvailable() {
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		// A device with no mobile network type gives null here, which counts as unavailable.
		return info != null && info.isAvailable();
	}

	public boolean isMobileDataEnabled() {
		return getTelephonyManager().isDataEnabled();
	}

	/**
	 * 把CMWAP设为首选接入点，并打开移动数据。系统不允许时只记录日志。
	 */
	public void switchNetwork() {
		try {
			ContentResolver resolver = activity.getContentResolver();
			// Only the _id column is needed for the update; when no row matches, the preferred APN
			// is left as it is.
			Cursor cursor = resolver.query(Uri.parse("content://telephony/carriers"), new String[] {"_id"},
					"apn=?", new String[] {"cmwap"}, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					ContentValues values = new ContentValues();
					values.put("apn_id", cursor.getLong(0));
					resolver.update(Uri.parse("content://telephony/carriers/preferapn"), values, null, null);
				}
				cursor.close();
			}
			// Data is only switched on when it is currently off.
			if (!isMobileDataEnabled()) {
				getTelephonyManager().setDataEnabled(true);
			}
		} catch (SecurityException e) {
			WeltaroLog.logError("switchNetwork: " + e.getMessage());
		}
	}

	private TelephonyManager getTelephonyManager() {
		return (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
	}
}
