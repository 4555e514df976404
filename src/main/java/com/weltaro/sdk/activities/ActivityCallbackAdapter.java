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

  @Override public void showPhoneInput(String phoneNo, String tip, StringCallback callback) {
    activity.showPhoneNoInput(phoneNo, tip, callback);
  }

  @Override public void onPayCompleted() {
    activity.hidePhoneNoInput();
  }
}
