package com.weltaro.sdk.activities;

import android.content.DialogInterface;

/**
 * Closing the dialog finishes the activity first and then notifies the caller.
 */
class CardPay1CloseListener implements DialogInterface.OnDismissListener {

	final PayController owner;

	CardPay1CloseListener(PayController owner) {
		this.owner = owner;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		owner.activity.finish();
		owner.notifyCallerResult();
	}
}
