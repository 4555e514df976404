/*
 * Dialog button handler that turns Wi-Fi off through NetworkUtil, using the controller's activity,
 * and then closes the clicked dialog.
 */
package com.weltaro.sdk.activities;

import android.content.DialogInterface;

import com.weltaro.sdk.log.NetworkUtil;

class DisableWifiClickListener implements DialogInterface.OnClickListener {
  DisableWifiClickListener(PayController controller_) { controller = controller_; }
  private final PayController controller;
  @Override public void onClick(DialogInterface dialog, int which) {
    NetworkUtil.disableWifi(controller.activity);
    dialog.dismiss();
  }
}
