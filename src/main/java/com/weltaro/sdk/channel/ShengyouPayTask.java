package com.weltaro.sdk.channel;

import android.app.Activity;

import com.weltaro.sdk.callback.ShengyouPayListener;
import com.weltaro.sdk.log.BaseTask;

/**
 * 盛游 WAP 支付：向通道的支付网关下单，把网关的结果码交给监听者（"10" 为已支付）。
 * Arguments: callbackParam, channelID, then extensiveParams [4] app id, [3] product id, [0] gateway URL,
 * [2] order id, [1] fee (fen), [6] format, [7] timestamp, [5] version.
 */
public class ShengyouPayTask extends BaseTask<String, Void, String> {
	/**
	 * Names follow the argument order in the class comment; the fifth argument, named null, is the
	 * gateway URL. Reading "10" as paid is left to the listener.
	 */
	private static final String[] QUERY_NAMES = { "cpParam", "channelId", "appId", "productId", null, "orderId",
			"fee", "format", "timestamp", "version" };

	private final Activity activity;
	private final ShengyouPayListener listener;

	/**
	 * payPopup is not kept.
	 */
	public ShengyouPayTask(Activity activity, ShengyouPayListener listener, String payPopup) {
		this.activity = activity;
		this.listener = listener;
	}

	@Override
	protected String doInBackground(String... params) {
		return PhoenixPayTask.askGateway(activity, params, QUERY_NAMES);
	}

	@Override
	protected void onPostExecute(String result) {
		listener.onResult(result);
	}
}
