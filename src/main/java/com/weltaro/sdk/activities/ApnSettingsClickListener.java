/*
 * Dialog button handler that opens the APN settings screen for the controller's activity and then
 * closes the clicked dialog.
 */
package com.weltaro.sdk.activities;

import android.content.DialogInterface;

import com.weltaro.sdk.log.NetworkUtil;

class ApnSettingsClickListener implements DialogInterface.OnClickListener {
  ApnSettingsClickListener(PayController controller_) { controller = controller_; }
  private final PayController controller;
  @Override public void onClick(DialogInterface dialog, int which) {
    NetworkUtil.openApnSettings(controller.activity);
    dialog.dismiss();
  }
}
