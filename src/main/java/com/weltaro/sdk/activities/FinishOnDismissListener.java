/*
 * Finishes the activity and notifies the caller when the dialog closes. Unlike the other dismiss
 * listeners, it does not call setResult first.
 */
package com.weltaro.sdk.activities;

import android.content.DialogInterface;

class FinishOnDismissListener implements DialogInterface.OnDismissListener {
  FinishOnDismissListener(PayController controller_) { controller = controller_; }
  private final PayController controller;
  @Override public void onDismiss(DialogInterface dialog) {
    controller.activity.finish();
    controller.notifyCallerResult();
  }
}
