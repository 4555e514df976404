/*
 * Receives the SMS send result broadcast and forwards it to the controller's smsFlow. A RESULT_OK
 * result code calls onSmsSent and any other code calls onSmsSendFailed; both get the model name
 * and sequence number from the extras.
 */
package com.weltaro.sdk.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.weltaro.sdk.log.WeltaroLog;

class SentStatusReceiver extends BroadcastReceiver {

	final PayController owner;

	SentStatusReceiver(PayController owner) {
		this.owner = owner;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String resultSeq = null;
		String modelName = null;
		// The extras are read only for the SENT action and only when the sequence extra exists.
		// Otherwise both values reach smsFlow as null.
		if (intent.getAction().equals("com.weltaro.sdk.intent.action.SENT")) {
			if (intent.hasExtra("SENT_EXTRA_SEQUENCE_NO")) {
				resultSeq = intent.getExtras().getString(
						"SENT_EXTRA_SEQUENCE_NO");
				modelName = intent.getExtras().getString("SENT_EXTRA_MODEL_NAME");
			}
			WeltaroLog.logInfo("sent sequenceNo=" + resultSeq);
		}

		WeltaroLog.logInfo("sent result: " + getResultCode());

		switch (getResultCode()) {
		case Activity.RESULT_OK:
			// If no smsFlow is set, the result is only logged and then dropped.
			if (owner.smsFlow != null) {
				WeltaroLog.logInfo("sent Ok");
				owner.smsFlow.onSmsSent(modelName, resultSeq);
			}
			break;
		default:
			if (owner.smsFlow != null) {
				WeltaroLog.logInfo("sent Fail");
				owner.smsFlow.onSmsSendFailed(modelName, resultSeq);
			}
			break;
		}
	}
}
