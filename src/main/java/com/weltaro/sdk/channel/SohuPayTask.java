package com.weltaro.sdk.channel;

import android.app.Activity;

import com.weltaro.sdk.callback.SohuPayListener;
import com.weltaro.sdk.log.BaseTask;

/**
 * 搜狐 WAP 支付：向通道的支付网关下单，把网关的结果码交给监听者（"0" 为已支付）。
 * Arguments: sequenceNo, channelID, productID, then extensiveParams [0] gateway URL, [1] fee (fen),
 * a mobile number (null: left out), [2] order id, [5] format, [3] app id, [4] version.
 */
public class SohuPayTask extends BaseTask<String, Void, String> {
	/**
	 * Names follow the argument order; the fourth argument is the gateway URL, and a null mobile
	 * argument is left out of the query.
	 */
	private static final String[] QUERY_NAMES = { "sequenceNo", "channelId", "productId", null, "fee", "mobile",
			"orderId", "format", "appId", "version" };

	private final Activity activity;
	private final SohuPayListener listener;

	/**
	 * payPopup is not kept.
	 */
	public SohuPayTask(Activity activity, SohuPayListener listener, String payPopup) {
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
