package com.weltaro.sdk.activities;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Keeps the card number free of blanks: spaces typed or pasted into the field are dropped, so the
 * number is sent as the card shows it without its grouping.
 */
class CardNoTextWatcher implements TextWatcher {

	final PaymentCardActivity activity;

	CardNoTextWatcher(PaymentCardActivity activity) {
		this.activity = activity;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Walks backwards so a delete does not shift indexes still to be checked; each delete
		// calls this watcher again, which then finds nothing more.
		for (int i = s.length() - 1; i >= 0; i--) {
			if (Character.isWhitespace(s.charAt(i))) {
				s.delete(i, i + 1);
			}
		}
	}
}
