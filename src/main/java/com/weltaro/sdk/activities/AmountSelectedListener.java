/*
 * Records which amount row the user picks in a spinner by writing its position into the payment
 * card activity's amountIndex field.
 */
package com.weltaro.sdk.activities;

import android.view.View;
import android.widget.AdapterView;

class AmountSelectedListener implements AdapterView.OnItemSelectedListener {

	final PaymentCardActivity activity;

	AmountSelectedListener(PaymentCardActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		activity.amountIndex = position;
	}

	/**
	 * When nothing is selected, amountIndex keeps its last value.
	 */
	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
}
