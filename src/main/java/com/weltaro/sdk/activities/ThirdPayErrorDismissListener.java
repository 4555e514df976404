/*
 * When the third-party payment error dialog closes, this finishes the controller's activity and
 * then notifies the caller of the result.
 */
package com.weltaro.sdk.activities;

import android.content.DialogInterface;

class ThirdPayErrorDismissListener implements DialogInterface.OnDismissListener {

	final PayController owner;

	ThirdPayErrorDismissListener(PayController owner) {
		this.owner = owner;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		owner.activity.finish();
		owner.notifyCallerResult();
	}
}
