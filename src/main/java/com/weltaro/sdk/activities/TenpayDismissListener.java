/*
 * When the payment success dialog closes, this sets RESULT_OK, finishes the activity and notifies
 * the caller, reaching the controller through the handler's task.
 */
package com.weltaro.sdk.activities;

import android.app.Activity;
import android.content.DialogInterface;

class TenpayDismissListener implements DialogInterface.OnDismissListener {
  TenpayDismissListener(final TenpayResultHandler handler_) { handler = handler_; }
  private final TenpayResultHandler handler;
  @Override public void onDismiss(DialogInterface dialog) {
    handler.task.controller.activity.setResult(Activity.RESULT_OK);
    handler.task.controller.activity.finish();
    handler.task.controller.notifyCallerResult();
  }
}
