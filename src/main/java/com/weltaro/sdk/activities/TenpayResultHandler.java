/*
 * Turns the JSON payment result delivered in a Message into a dialog. It parses the string into
 * ResultStatus with Gson and reads pay_result from the URL-decoded result field. Only when both
 * the status code and pay_result equal "0" does it record a successful PayResult in PaySdkManager
 * and show a success dialog whose dismissal finishes the activity. Other outcomes show failure
 * dialogs.
 */
package com.weltaro.sdk.activities;

import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.cnzz.mobile.android.sdk.MobileProbe;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.weltaro.sdk.api.WeltaroSDK;
import com.weltaro.sdk.log.ResultDialog;
import com.weltaro.sdk.log.WeltaroLog;
import com.weltaro.sdk.manager.PaySdkManager;
import com.weltaro.sdk.message.PayTokenResponse;
import com.weltaro.sdk.message.ResultStatus;
import com.weltaro.sdk.h.AccountStore;

import java.net.URLDecoder;

class TenpayResultHandler extends Handler {
  TenpayResultHandler(final PayController.TenpayTask task_, PayTokenResponse order_, AccountStore.Account account_) {
    task = task_;
    order = order_;
    account = account_;
  }

  private final AccountStore.Account account;
  private final PayTokenResponse order;
  final PayController.TenpayTask task;

  @Override public void handleMessage(Message msg) {
    if (msg.what == 100) {
      String strRet = (String) msg.obj;
      WeltaroLog.logProto("TenpayTask strRet=" + strRet);
      ResultStatus ret = null;
      Gson gson = new Gson();
      try {
        // Malformed JSON leaves ret null, which leads to the network-error dialog below.
        ret = gson.fromJson(strRet, ResultStatus.class);
      } catch (JsonSyntaxException e) {
        e.printStackTrace();
      }
      // A missing status code or result field is treated the same as unparsable input.
      if (ret == null || ret.getStatusCode() == null || ret.getResult() == null) {
        ResultDialog.showResultDialog(task.controller.activity, 1, null, null, null, "财付通网络错误", null);
      } else {
        // Read pay_result by parsing the decoded result as a query string
        Uri uri = Uri.parse("http://example.com/?" + URLDecoder.decode(ret.getResult()));
        String payResult = uri.getQueryParameter("pay_result");
        // Calling equals on the constant keeps a missing pay_result, which comes back null, on the
        // failure branch.
        if ("0".equals(ret.getStatusCode()) && "0".equals(payResult)) {
          WeltaroSDK.WeltaroSdkPayOrderInfo payOrderInfo =
              new WeltaroSDK.WeltaroSdkPayOrderInfo(order.getOrderID(), (int) order.getPayAmount());
          PaySdkManager.PayResult result = PaySdkManager.getInstance().new PayResult(0, payOrderInfo);
          PaySdkManager.getInstance().setPayResult(result);
          ResultDialog.showResultDialog(task.controller.activity, 0, account != null ? account.getUserId() : "",
              new StringBuilder().append(order.getPayAmount() / 100.0).append("元").toString(), task.orderId, null,
              new TenpayDismissListener(this));
          // The event uses the controller's amount, whereas the dialog above uses the order's
          // amount.
          MobileProbe.onEvent(task.controller.activity, "tenpay(" + task.controller.amount + ") success", 1L);
        } else {
          ResultDialog.showResultDialog(task.controller.activity, 1, null, null, null, "财付通支付失败：" + ret.getInfo(), null);
        }
      }
    }
  }
}
