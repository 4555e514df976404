/*
 * Tracks an SMS payment through start and result callbacks using the flow's smsState. onStart sets
 * the state to 1. On "SUCCESS" it schedules the controller's sent and monitor tasks, shows a
 * cancelable loading view only if the state is still 1, and logs an event. A failure resets the
 * state to 0 and shows the code in a dialog.
 */
package com.weltaro.sdk.activities;

import com.cnzz.mobile.android.sdk.MobileProbe;
import com.weltaro.sdk.callback.SpMoPayListener;
import com.weltaro.sdk.log.ResultDialog;
import com.weltaro.sdk.log.WeltaroLog;

class SpMoPayCallback implements SpMoPayListener {
  SpMoPayCallback(final PayController.SmsPayFlow flow_) { flow = flow_; }
  private final PayController.SmsPayFlow flow;

  @Override public void onStart() {
    flow.smsState = 1;
  }

  @Override public void onResult(String resCode) {
    if (resCode.equals("SUCCESS")) {
      WeltaroLog.logInfo("spMoPay successed.");
      flow.controller.smsSentHandler = flow.controller.new SmsSentHandler();
      flow.controller.smsSentRunnable = flow.controller.new SmsSentRunnable();
      // The sent runnable runs after 20 s and the monitor task after 18 s, so monitoring fires
      // first.
      flow.controller.smsSentHandler.postDelayed(flow.controller.smsSentRunnable, 20 * 1000);
      flow.controller.smsTimeoutHandler = flow.controller.new SmsTimeoutHandler();
      // Unlike QiyePayCallback, the monitor task here is built from the first extensive parameter
      // rather than the base type, together with the sequence number.
      flow.controller.smsMonitorTask = flow.controller.new SmsMonitorTask(flow.currentChannel.getExtensiveParams()[0], flow.currentChannel.getSequenceNo());
      flow.controller.smsTimeoutHandler.postDelayed(flow.controller.smsMonitorTask, 18 * 1000);
      if (flow.controller.listener != null && flow.smsState == 1) {
        flow.controller.listener.showLoading(true, flow.thirdOrderId);
      }
      MobileProbe.onEvent(flow.controller.activity, "spMoPay(" + flow.controller.amount + ") success", 1L);
    } else {
      flow.smsState = 0;
      ResultDialog.showResultDialog(flow.controller.activity, 1, null, null, null, resCode, null);
    }
  }
}
