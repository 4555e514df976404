package com.weltaro.sdk.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.weltaro.sdk.log.NetworkState;

class SwitchWaitClickListener implements DialogInterface.OnClickListener {
  SwitchWaitClickListener(PayController controller_, NetworkState switchTask_) {
    controller = controller_;
    switchTask = switchTask_;
  }
  private final PayController controller;
  private final NetworkState switchTask;
  @Override public void onClick(DialogInterface dialog, int which) {
    switchTask.switchNetwork();
    dialog.dismiss();
    controller.dialog = new AlertDialog.Builder(controller.activity)
        .setMessage("正在进行切换，请稍后...").setPositiveButton("关闭", null).create();
    controller.dialog.show();
  }
}
