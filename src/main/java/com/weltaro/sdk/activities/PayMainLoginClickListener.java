/*
 * Opens the login screen when the main pay activity's login control is clicked.
 */
package com.weltaro.sdk.activities;

import android.content.Intent;
import android.view.View;

class PayMainLoginClickListener implements View.OnClickListener {

	final PayMainActivity activity;

	PayMainLoginClickListener(PayMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		Intent intent = new Intent(activity, UserLoginActivity.class);
		activity.startActivity(intent);
	}
}
