/*
 * Reacts to a new card type choice by rebuilding the amount spinner. It stores the card index,
 * builds fresh amount labels, wraps them in a new adapter set to amount mode, installs that
 * adapter and refreshes the tip text.
 */
package com.weltaro.sdk.activities;

import android.view.View;
import android.widget.AdapterView;

class CardTypeSelectedListener implements AdapterView.OnItemSelectedListener {

	final PaymentCardActivity activity;

	CardTypeSelectedListener(PaymentCardActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		// This is stored first, so any read of cardIndex by buildAmountLabels or
		// updateImportantTip gets the new value.
		activity.cardIndex = position;
		activity.amountLabels = activity.buildAmountLabels();
		activity.amountAdapter = activity.new CardSpinnerAdapter(activity.context,
				activity.amountLabels);
		activity.amountAdapter
				.setMode(PaymentCardActivity.selectModeAmount);
		activity.amountSpinner.setAdapter(activity.amountAdapter);
		activity.updateImportantTip();
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
}
