/*
 * When the card charge result dialog closes, this logs the event, marks the payment card
 * activity's result as OK and closes that activity, which it reaches through the task that owns
 * the dialog.
 */
package com.weltaro.sdk.activities;

import android.app.Activity;
import android.content.DialogInterface;

import com.weltaro.sdk.log.WeltaroLog;

class CardChargeDismissListener implements DialogInterface.OnDismissListener {

	final PaymentCardActivity.CardChargeTask dialogOwner;

	CardChargeDismissListener(PaymentCardActivity.CardChargeTask dialogOwner) {
		this.dialogOwner = dialogOwner;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {

		WeltaroLog.logInfo("onDismiss(). cardPay1 OK");

		// The result is set before finish so that the caller receives RESULT_OK.
		dialogOwner.activity.setResult(Activity.RESULT_OK);

		dialogOwner.activity.finish();
	}
}
