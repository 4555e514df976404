package com.weltaro.sdk.channel;

import android.app.Activity;

import com.weltaro.sdk.callback.QiyePayListener;
import com.weltaro.sdk.log.BaseTask;

/**
 * 数游通短信支付：发送通道的支付短信。
 * Arguments: sequenceNo, channelID, productID, baseType (the model name), then the WapBase's
 * extensiveParams [0] model name, [1] destination number, [2] SMS text.
 */
public class ShuyoutongPayTask extends BaseTask<String, Void, String> {
	private final Activity activity;
	private final QiyePayListener listener;

	public ShuyoutongPayTask(Activity activity, QiyePayListener listener, String payPopup) {
		this.activity = activity;
		this.listener = listener;
	}

	@Override
	protected void onPreExecute() {
		listener.onStart();
	}

	@Override
	protected String doInBackground(String... params) {
		// Destination [5], text [6], sequence number [0] and baseType [3] as model name; params[4]
		// is not used.
		return SpPayTask.sendPaySms(activity, params[5], params[6], params[0], params[3]);
	}

	@Override
	protected void onPostExecute(String result) {
		listener.onResult(result);
	}
}
