/*
 * Answers questions about the SDK and the device. Two values come from the host app's string
 * resources, looked up by name. The device id and subscriber id come from TelephonyManager, each
 * wrapped in a list that is empty when the id is null or blank. One shared instance serves every
 * caller.
 */
package com.weltaro.sdk;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 设备与SDK信息：SDK版本、渠道号（字符串资源），IMEI与IMSI（TelephonyManager），收据数据库版本。
 */
public class DeviceInfo {

	/**
	 * Set on the first getInstance call and then kept; contexts passed in later calls are ignored.
	 */
	private static DeviceInfo instance = null;
	private Context context;

	private DeviceInfo(Context context) {
		// The application context is kept so the long-lived instance does not hold on to an
		// activity.
		this.context = context.getApplicationContext();
	}

	public static DeviceInfo getInstance(Context context) {
		if (instance == null) {
			instance = new DeviceInfo(context);
		}
		return instance;
	}

	public String getSdkVersion() {
		return getString("com_weltaro_sdk_version");
	}

	public String getChannelId() {
		return getString("com_weltaro_sdk_channel_id");
	}

	public List<String> getImeiList() {
		return listOf(getTelephonyManager().getDeviceId());
	}

	public List<String> getSubscriberIds() {
		return listOf(getTelephonyManager().getSubscriberId());
	}

	public int getDatabaseVersion() {
		return 1;
	}

	private String getString(String name) {
		return context.getString(context.getResources().getIdentifier(name, "string", context.getPackageName()));
	}

	private TelephonyManager getTelephonyManager() {
		return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	private static List<String> listOf(String value) {
		List<String> list = new ArrayList<String>();
		// A null or empty id gives an empty list, which PayApi's first() turns into null.
		if (value != null && value.length() > 0) {
			list.add(value);
		}
		return list;
	}
}
