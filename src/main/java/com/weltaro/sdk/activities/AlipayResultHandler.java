/*
 * Turns the raw Alipay result string delivered in a Message into a dialog. It cuts resultStatus
 * and memo out of the string and checks the signature with the order's sign key. On status 9000 it
 * records a successful PayResult in PaySdkManager and shows a success dialog whose dismissal
 * finishes the activity. Every other path shows a failure dialog.
 */
package com.weltaro.sdk.activities;

import android.os.Handler;
import android.os.Message;

import com.cnzz.mobile.android.sdk.MobileProbe;
import com.weltaro.sdk.alipay.AlipayResultVerifier;
import com.weltaro.sdk.api.WeltaroSDK;
import com.weltaro.sdk.log.ResultDialog;
import com.weltaro.sdk.log.WeltaroLog;
import com.weltaro.sdk.manager.PaySdkManager;
import com.weltaro.sdk.message.AlipayOrderResponse;
import com.weltaro.sdk.h.AccountStore;

class AlipayResultHandler extends Handler {
  AlipayResultHandler(final PayController.AlipayTask task_, AlipayOrderResponse params_, AccountStore.Account account_) {
    task = task_;
    params = params_;
    account = account_;
  }

  private final AlipayOrderResponse params;
  private final AccountStore.Account account;
  /**
   * Package-visible so AlipayResultDismissListener can reach the controller and activity.
   */
  final PayController.AlipayTask task;

  /**
   * Only messages whose what is 100 are handled, and msg.obj must hold the result String.
   */
  @Override public void handleMessage(Message msg) {
    if (msg.what == 100) {
      String strRet = (String) msg.obj;
      WeltaroLog.logProto("AlipayTask strRet=" + strRet);
      try {
        // Extract resultStatus and memo from the raw Alipay result string
        int startIndex = strRet.indexOf("resultStatus={") + "resultStatus={".length();
        int endIndex = strRet.indexOf("};memo={");
        int startIndexMemo = endIndex + "};memo={".length();
        int endIndexMemo = strRet.indexOf("};result={");
        String resultStatus = strRet.substring(startIndex, endIndex);
        String memo = strRet.substring(startIndexMemo, endIndexMemo);

        AlipayResultVerifier payResult = new AlipayResultVerifier(strRet, params.getSignKey());

        // A verify result of 1 means the signature check failed, and the status is then not
        // examined.
        if (payResult.verify() == 1) {
          ResultDialog.showResultDialog(task.controller.activity, 1, null, null, null, "支付宝支付失败：验签失败", null);
        } else {
          if (resultStatus.equals("9000")) {
            WeltaroSDK.WeltaroSdkPayOrderInfo payOrderInfo =
                new WeltaroSDK.WeltaroSdkPayOrderInfo(params.getOrderID(), (int) params.getPayAmount());
            PaySdkManager.PayResult result = PaySdkManager.getInstance().new PayResult(0, payOrderInfo);
            PaySdkManager.getInstance().setPayResult(result);
            // The amount is divided by 100.0 for display, so 150 is shown as 1.5 followed by 元. A
            // null account shows an empty user id.
            ResultDialog.showResultDialog(task.controller.activity, 0, account != null ? account.getUserId() : "",
                new StringBuilder().append(params.getPayAmount() / 100.0).append("元").toString(), task.orderId, null,
                new AlipayResultDismissListener(this));
            MobileProbe.onEvent(task.controller.activity, "alipay(" + params.getPayAmount() + ") success", 1L);
          } else {
            ResultDialog.showResultDialog(task.controller.activity, 1, null, null, null, "支付宝支付失败：" + memo + "("
                + resultStatus + ")", null);
          }
        }
      } catch (Exception e) {
        e.printStackTrace();
        ResultDialog.showResultDialog(task.controller.activity, 1, null, null, null, "支付宝支付失败：" + strRet, null);
        MobileProbe.onError(task.controller.activity, "alipay_except");
      }
    }
  }
}
