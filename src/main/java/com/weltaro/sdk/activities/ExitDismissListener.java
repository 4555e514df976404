/*
 * Ends the SMS payment flow when its dialog is dismissed. It sets the activity result to OK,
 * finishes the activity and then notifies the caller through the controller.
 */
package com.weltaro.sdk.activities;

import android.app.Activity;
import android.content.DialogInterface;

class ExitDismissListener implements DialogInterface.OnDismissListener {
  ExitDismissListener(final PayController.SmsPayFlow smsPayFlow_) { smsPayFlow = smsPayFlow_; }

  private final PayController.SmsPayFlow smsPayFlow;

  @Override public void onDismiss(DialogInterface dialog) {
    smsPayFlow.controller.activity.setResult(Activity.RESULT_OK);
    smsPayFlow.controller.activity.finish();
    smsPayFlow.controller.notifyCallerResult();
  }
}
