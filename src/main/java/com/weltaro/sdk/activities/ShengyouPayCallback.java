/*
 * Receives a payment channel's result code, for which "10" means success here. On success it
 * passes the balance order to the task's success path and logs an event with the amount. Any other
 * code appears unchanged in a failure dialog.
 */
package com.weltaro.sdk.activities;

import com.cnzz.mobile.android.sdk.MobileProbe;
import com.weltaro.sdk.callback.ShengyouPayListener;
import com.weltaro.sdk.log.ResultDialog;
import com.weltaro.sdk.message.BalanceResponse;

class ShengyouPayCallback implements ShengyouPayListener {
  ShengyouPayCallback(final PayController.BasePayTask task_, BalanceResponse order_) {
    task = task_;
    order = order_;
  }

  private final PayController.BasePayTask task;
  private final BalanceResponse order;

  @Override public void onResult(String resCode) {
    if (resCode.equals("10")) {
      task.onPaySuccess(order);
      MobileProbe.onEvent(task.controller.activity, "shengyouPay(" + task.controller.amount + ") success", 1L);
    } else {
      ResultDialog.showResultDialog(task.controller.activity, 1, null, null, null, resCode, null);
    }
  }
}
