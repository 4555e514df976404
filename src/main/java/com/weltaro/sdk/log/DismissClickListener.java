/*
 * Click handler that dismisses the AlertDialog it was built with, so several buttons can share one
 * instance.
 */
package com.weltaro.sdk.log;

import android.app.AlertDialog;
import android.view.View;

class DismissClickListener implements View.OnClickListener {
	private final AlertDialog dialog;

	DismissClickListener(AlertDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
	}

}
