/*
 * After a pay task's result dialog is dismissed, this sets RESULT_OK, finishes the activity and
 * notifies the caller. The result is set before finishing so that it is delivered.
 */
package com.weltaro.sdk.activities;

import android.app.Activity;
import android.content.DialogInterface;

class PayResultDismissListener implements DialogInterface.OnDismissListener {
  PayResultDismissListener(final PayController.BasePayTask task_) { task = task_; }
  private final PayController.BasePayTask task;
  @Override public void onDismiss(DialogInterface dialog) {
    task.controller.activity.setResult(Activity.RESULT_OK);
    task.controller.activity.finish();
    task.controller.notifyCallerResult();
  }
}
