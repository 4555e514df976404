/*
 * Dialog button handler that opens the Wi-Fi settings screen for the controller's activity and
 * then closes the clicked dialog.
 */
package com.weltaro.sdk.activities;

import android.content.DialogInterface;

import com.weltaro.sdk.log.NetworkUtil;

class WifiSettingsClickListener implements DialogInterface.OnClickListener {
  WifiSettingsClickListener(PayController controller_) { controller = controller_; }
  private final PayController controller;
  @Override public void onClick(DialogInterface dialog, int which) {
    NetworkUtil.openWifiSettings(controller.activity);
    dialog.dismiss();
  }
}
