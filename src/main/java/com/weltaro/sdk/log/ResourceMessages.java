/*
 * Turns a server response code into a user-facing message taken from the host app's string
 * resources. getMessage stores the context's Resources and package name in static fields and
 * rebuilds the code-to-resource table. It returns the given description if it is non-empty;
 * otherwise it looks up the code in the table and falls back to the generic error string. The
 * table reads those static fields, so loadMessageTable must run after they are set.
 */
package com.weltaro.sdk.log;

import android.content.Context;
import android.content.res.Resources;

/**
 * 提示消息资源文件加载类
 */
public class ResourceMessages {
	static String packageName;	  		// 包名
	static Resources resources;		    // 配置文件Resources对象
	/**
	 * Sized for exactly the 19 entries that loadMessageTable fills. getMessage iterates over every
	 * slot, so adding a code needs both a larger array and a new assignment; otherwise the loop
	 * reaches a null slot.
	 */
	private static ResourceEntry[] entries = new ResourceEntry[19]; 
	
	/**
	 * 加载提示消息配置文件的内容
	 * 
	 */
	private static void loadMessageTable() {
		// 格式：key--resource id
		entries[0] = new ResourceEntry("REPEATED_MOBILE",
				       resources.getIdentifier("com_weltaro_sdk_str_repeated_mobile", "string", packageName)); 
		// Each id is looked up by resource name in the host package at run time. A name that does
		// not exist yields 0, and getString then fails with Resources.NotFoundException when that
		// code is requested.
		entries[1] = new ResourceEntry("REPEATED_EMAIL", 
				       resources.getIdentifier("com_weltaro_sdk_str_repeated_email", "string", packageName));
		entries[2] = new ResourceEntry("REPEATED_NICKNAME",
				       resources.getIdentifier("com_weltaro_sdk_str_repeated_nickname", "string", packageName));
		entries[3] = new ResourceEntry("WRONG_AUTHCODE",
			           resources.getIdentifier("com_weltaro_sdk_str_wrong_authcode", "string", packageName));
		entries[4] = new ResourceEntry("WRONG_USER", 
				       resources.getIdentifier("com_weltaro_sdk_str_wrong_user", "string", packageName));
		entries[5] = new ResourceEntry("WRONG_PASSWORD",
				       resources.getIdentifier("com_weltaro_sdk_str_wrong_password", "string", packageName));
		entries[6] = new ResourceEntry("WRONG_ENCRYPTION",
				       resources.getIdentifier("com_weltaro_sdk_str_wrong_encryption", "string", packageName));
		entries[7] = new ResourceEntry("UNLOGIN", 
				       resources.getIdentifier("com_weltaro_sdk_str_unlogin", "string", packageName));
		entries[8] = new ResourceEntry("OVER_MAX_RECHARGE_CARDS",
				       resources.getIdentifier("com_weltaro_sdk_str_over_max_recharge_cards", "string", packageName));
		entries[9] = new ResourceEntry("INVALID_RECHARGE_CARDS",
				       resources.getIdentifier("com_weltaro_sdk_str_invalid_recharge_cards", "string", packageName));
		entries[10] = new ResourceEntry("WRONG_AMOUNT_OF_RECHARGE_CARDS",
				        resources.getIdentifier("com_weltaro_sdk_str_wrong_amount_of_recharge_cards", "string", packageName));
		entries[11] = new ResourceEntry("AMOUNT_LESS",
				        resources.getIdentifier("com_weltaro_sdk_str_amount_less", "string", packageName));
		entries[12] = new ResourceEntry("PAY_FAILED",
				        resources.getIdentifier("com_weltaro_sdk_str_pay_failed", "string", packageName));
		entries[13] = new ResourceEntry("ORDER_FAILED",
				        resources.getIdentifier("com_weltaro_sdk_str_order_failed", "string", packageName));
		entries[14] = new ResourceEntry("USER_DOSE_NOT_FOUND",
				        resources.getIdentifier("com_weltaro_sdk_str_user_does_not_found", "string", packageName));
		entries[15] = new ResourceEntry("USER_DOSE_NOT_AUTH",
				        resources.getIdentifier("com_weltaro_sdk_str_user_does_not_auth", "string", packageName));
		entries[16] = new ResourceEntry("ERROR",
				        resources.getIdentifier("com_weltaro_sdk_str_error", "string", packageName));
		entries[17] = new ResourceEntry("UNKNOW_ERROR",
				        resources.getIdentifier("com_weltaro_sdk_str_unkown_error", "string", packageName));
		entries[18] = new ResourceEntry("PARAM_ERROR",
				        resources.getIdentifier("com_weltaro_sdk_str_param_error", "string", packageName));
	}
	
	/**
	 * 获取提示消息。给出了错误描述时直接使用，否则按应答码从资源中查找提示消息。
	 * 
	 * @param context 上下文对象
	 * @param rspCode 应答码
	 * @param rspMsg  错误描述
	 * @return        错误描述
	 */
	public static String getMessage(Context context, String rspCode, String rspMsg) {
		// The static fields are overwritten on every call, so the table matches the context passed
		// most recently.
		resources = context.getResources();
		packageName = context.getPackageName();
		// The table is rebuilt on each call rather than cached.
		loadMessageTable();
		String statusMsg = rspMsg;
		// A null or empty description falls through to the code lookup; any other description is
		// returned unchanged.
		if (statusMsg == null || statusMsg.length() <= 0) {
			statusMsg = null;
			if (rspCode != null) {
				// 从应答码查找指定的提示消息
				for (ResourceEntry entry : entries) {
					// Codes must match exactly, including case. For example, rspCode
					// "WRONG_PASSWORD" with an empty rspMsg returns the text of
					// com_weltaro_sdk_str_wrong_password.
					if (entry.getKey().equals(rspCode)) {
						statusMsg = context.getString(entry.getResId());
						break;
					}
				}
			}
			// Reached when the code is null or not in the table, for example "WRONG_PIN". The
			// result is the same text as the ERROR entry.
			if (statusMsg == null) {
				// 统一作为错误处理
				statusMsg = context.getString(resources.getIdentifier("com_weltaro_sdk_str_error", 
						                      "string", packageName));
			}
		}
		return statusMsg;
	}
	
	/**
	 * 内部类,资源消息条目定义
	 */
	private static class ResourceEntry {
		private String key;
		private int resId;
		
		/**
		 * 构造消息占位对象
		 * 
		 * @param key   错误码
		 * @param resId Resources ID
		 */
		public ResourceEntry(String key, int resId) {
			this.key = key;
			this.resId = resId;
		}
		
		/**
		 * 取错误码
		 * @return 错误码
		 */
		public String getKey() {
			return key;
		}
		
		/**
		 * 取资源消息ID
		 * @return 资源消息ID
		 */
		public int getResId() {
			return resId;
		}
	}	
}
