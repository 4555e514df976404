/*
 * Closes out a balance payment when its result dialog is dismissed. It logs the dismissal, sets
 * RESULT_OK, finishes the activity and then notifies the caller through the controller.
 */
package com.weltaro.sdk.activities;

import android.app.Activity;
import android.content.DialogInterface;

import com.weltaro.sdk.log.WeltaroLog;

class ResultDismissListener implements DialogInterface.OnDismissListener {
  ResultDismissListener(final PayController.BalancePayTask task_) { task = task_; }
  private final PayController.BalancePayTask task;
  @Override public void onDismiss(DialogInterface dialog) {
    WeltaroLog.logInfo("onDismiss().");
    task.controller.activity.setResult(Activity.RESULT_OK);
    task.controller.activity.finish();
    task.controller.notifyCallerResult();
  }
}
