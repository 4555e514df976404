/*
 * Handles the phone number the user types during the SMS payment flow. Once the flow accepts the
 * input, it closes the input view, stores the number if it differs from the saved one, and logs an
 * event. It then runs the active channel with the current channel's parameters followed by the
 * number.
 */
package com.weltaro.sdk.activities;

import com.cnzz.mobile.android.sdk.MobileProbe;
import com.weltaro.sdk.log.WeltaroLog;
import com.weltaro.sdk.h.AccountStore;

class PhoneNoInputCallback implements StringCallback {
  PhoneNoInputCallback(final PayController.SmsPayFlow smsPayFlow_) { smsPayFlow = smsPayFlow_; }

  private final PayController.SmsPayFlow smsPayFlow;

  @Override public void onResult(String phoneInput) {
    // Input rejected by checkPhoneInput ends the call with no side effects.
    if (smsPayFlow.checkPhoneInput(phoneInput)) {
      WeltaroLog.logInfo("onInputResult:" + phoneInput);
      smsPayFlow.controller.listener.onPayCompleted();
      String phoneNo = AccountStore.getInstance(smsPayFlow.controller.activity).getPhoneNo();
      // The number is written only when it changes, and a null input is never saved.
      if (phoneInput != null && !phoneInput.equals(phoneNo)) {
        AccountStore.getInstance(smsPayFlow.controller.activity).savePhoneNo(phoneInput);
      }
      MobileProbe.onEvent(smsPayFlow.controller.activity, "autoPhoneNo(" + smsPayFlow.controller.amount + ")", 1L);
      // Channel parameters followed by the entered phone number
      smsPayFlow.activeChannel.execute(smsPayFlow.currentChannel.getSequenceNo(), smsPayFlow.currentChannel.getChannelID(),
          smsPayFlow.currentChannel.getProductID(), smsPayFlow.currentChannel.getBaseType(), smsPayFlow.currentChannel.getExtensiveParams()[0],
          smsPayFlow.currentChannel.getExtensiveParams()[1], smsPayFlow.currentChannel.getExtensiveParams()[2],
          smsPayFlow.currentChannel.getExtensiveParams()[3], smsPayFlow.currentChannel.getExtensiveParams()[4],
          smsPayFlow.currentChannel.getExtensiveParams()[5], phoneInput);
    }
  }
}
