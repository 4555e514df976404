/*
 * Dialog button handler that starts a network switch, closes the clicked dialog and then shows a
 * wait dialog whose close button has no listener, so it only dismisses.
 */
package com.weltaro.sdk.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.weltaro.sdk.log.NetworkState;

class SwitchWaitClickListener implements DialogInterface.OnClickListener {
  SwitchWaitClickListener(PayController controller_, NetworkState networkState_) {
    controller = controller_;
    networkState = networkState_;
  }
  private final PayController controller;
  private final NetworkState networkState;
  @Override public void onClick(DialogInterface dialog, int which) {
    networkState.switchNetwork();
    dialog.dismiss();
    // Assigned to the controller's dialog field, replacing any earlier reference held there.
    controller.dialog = new AlertDialog.Builder(controller.activity)
        .setMessage("正在进行切换，请稍后...").setPositiveButton("关闭", null).create();
    controller.dialog.show();
  }
}
