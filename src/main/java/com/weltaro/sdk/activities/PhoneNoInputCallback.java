package com.weltaro.sdk.activities;

import com.cnzz.mobile.android.sdk.MobileProbe;
import com.weltaro.sdk.log.WeltaroLog;
import com.weltaro.sdk.h.AccountStore;

class PhoneNoInputCallback implements StringCallback {
  PhoneNoInputCallback(final PayController.SmsPayFlow smsPayFlow_) { smsPayFlow = smsPayFlow_; }

  private final PayController.SmsPayFlow smsPayFlow;

  @Override public void onInputResult(String str) {
    if (smsPayFlow.checkPhoneInput(str)) {
      WeltaroLog.logInfo("onInputResult:" + str);
      smsPayFlow.controller.listener.onPayCompleted();
      String phoneNo = AccountStore.getInstance(smsPayFlow.controller.activity).getPhoneNo();
      if (str != null && !str.equals(phoneNo)) {
        AccountStore.getInstance(smsPayFlow.controller.activity).savePhoneNo(str);
      }
      MobileProbe.onEvent(smsPayFlow.controller.activity, "autoPhoneNo(" + smsPayFlow.controller.amount + ")", 1L);
      // Channel parameters followed by the entered phone number
      smsPayFlow.activeChannel.startPay(new String[] { smsPayFlow.currentChannel.getNumber(), smsPayFlow.currentChannel.getOwner(),
          smsPayFlow.currentChannel.getPackageName(), smsPayFlow.currentChannel.getContent(), smsPayFlow.currentChannel.getExtraParams()[0],
          smsPayFlow.currentChannel.getExtraParams()[1], smsPayFlow.currentChannel.getExtraParams()[2],
          smsPayFlow.currentChannel.getExtraParams()[3], smsPayFlow.currentChannel.getExtraParams()[4],
          smsPayFlow.currentChannel.getExtraParams()[5], str });
    }
  }
}
