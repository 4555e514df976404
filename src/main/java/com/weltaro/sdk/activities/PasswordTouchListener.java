/*
 * Touch listener for the password field that checks the action but changes no state.
 */
package com.weltaro.sdk.activities;

import android.view.MotionEvent;
import android.view.View;

class PasswordTouchListener implements View.OnTouchListener {

	final PaymentCardActivity activity;

	PasswordTouchListener(PaymentCardActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
			break;
		case MotionEvent.ACTION_DOWN:
			break;
		}
		// Returning false leaves the event unconsumed, so the view still handles taps and focus
		// itself.
		return false;
	}
}
