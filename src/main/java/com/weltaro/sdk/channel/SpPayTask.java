package com.weltaro.sdk.channel;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.telephony.SmsManager;

import com.weltaro.sdk.callback.SpMoPayListener;
import com.weltaro.sdk.log.BaseTask;
import com.weltaro.sdk.log.WeltaroLog;

/**
 * SP 短信支付：发送通道的支付短信。
 * Arguments: sequenceNo, channelID, productID, baseType, then the WapBase's extensiveParams [0] model name,
 * [1] destination number, [2] SMS text, [3]; when a phone number is wanted also [4] phone mode, [5] and
 * the phone number itself, which is added to the text after a "#".
 */
public class SpPayTask extends BaseTask<String, Void, String> {
	private final Activity activity;
	private final SpMoPayListener listener;

	public SpPayTask(Activity activity, SpMoPayListener listener, String payPopup) {
		this.activity = activity;
		this.listener = listener;
	}

	@Override
	protected void onPreExecute() {
		listener.onStart();
	}

	@Override
	protected String doInBackground(String... params) {
		// With more than ten arguments the phone number params[10] follows the text after "#":
		// text T and number N give "T#N".
		String text = params.length > 10 ? params[6] + "#" + params[10] : params[6];
		// params[4], the model name, labels the SENT broadcast and the log lines.
		return sendPaySms(activity, params[5], text, params[0], params[4]);
	}

	@Override
	protected void onPostExecute(String result) {
		listener.onResult(result);
	}

	/**
	 * Sends one pay SMS; its sent result comes back as a "com.weltaro.sdk.intent.action.SENT" broadcast
	 * naming the sequence number and model name. Returns "SUCCESS" or the reason it could not be sent.
	 */
	static String sendPaySms(Activity activity, String number, String text, String sequenceNo, String modelName) {
		try {
			// The broadcast carries the sequence number and model name so its receiver can match
			// the sent result to the order.
			Intent sent = new Intent("com.weltaro.sdk.intent.action.SENT");
			sent.putExtra("SENT_EXTRA_SEQUENCE_NO", sequenceNo);
			sent.putExtra("SENT_EXTRA_MODEL_NAME", modelName);
			// 每条短信一个请求码，否则系统会复用前一条的 PendingIntent（连同它的 extras）
			PendingIntent sentIntent = PendingIntent.getBroadcast(activity, sequenceNo.hashCode(), sent,
					PendingIntent.FLAG_IMMUTABLE);
			SmsManager.getDefault().sendTextMessage(number, null, text, sentIntent, null);
			WeltaroLog.logInfo(modelName + " sms sent to " + number + ": " + text);
			// SUCCESS means only that SmsManager accepted the message; whether it was sent arrives
			// later through the SENT broadcast.
			return "SUCCESS";
		} catch (Exception e) {
			WeltaroLog.logInfo(modelName + " sms failed: " + e);
			// Any exception from building the intent or sending gives this fixed reason instead of
			// SUCCESS.
			return "支付短信无法发送";
		}
	}
}
