/*
 * Forwards each payment UI event from PayController to the matching PayMainActivity method, so the
 * controller drives the screen only through the PayUiCallback interface.
 */
package com.weltaro.sdk.activities;

class ActivityCallbackAdapter implements PayController.PayUiCallback {
  private final PayMainActivity activity;

  ActivityCallbackAdapter(PayMainActivity activity) { this.activity = activity; }

  @Override public void showLoading(boolean canCancel, String message) {
    activity.showWaiting(canCancel, message);
  }

  @Override public void hideLoading() {
    activity.hideWaiting();
  }

  @Override public void onNoChannelAvailable() {
    activity.showPayWayContainer();
  }

  @Override public void showPhoneInput(String tip, String phoneNo, StringCallback callback) {
    activity.showPhoneNoInput(tip, phoneNo, callback);
  }

  /**
   * A completed payment only closes the phone-number input here; finishing the activity is left to
   * other code.
   */
  @Override public void onPayCompleted() {
    activity.hidePhoneNoInput();
  }
}
