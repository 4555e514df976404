/*
 * Runs the payment step of the pay screen. The constructor copies game, server, charge, callback,
 * notify URL, amount and pay type from the PaySdkManager session and pay params, and every payment
 * route reads those copies. Most routes are BaseTask subclasses: onPreExecute shows loading and
 * creates an order id, doInBackground calls a PayApi request, and onPostExecute shows a
 * ResultDialog and, on success, stores a PaySdkManager.PayResult. Fast pay passes the returned SMS
 * channels to SmsPayFlow, which walks them one at a time. The network-checked base pay walks WAP
 * channels through the shared channelIndex field. UI work goes through the PayUiCallback given to
 * setListener, and notifyCallerResult passes the stored result to the game's listener once.
 */
package com.weltaro.sdk.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.Toast;

import com.cnzz.mobile.android.sdk.MobileProbe;
import com.tenpay.android.service.TenpayServiceHelper;
import com.weltaro.sdk.DeviceInfo;
import com.weltaro.sdk.h.AccountStore;
import com.weltaro.sdk.alipay.AlipayServiceChecker;
import com.weltaro.sdk.api.WeltaroSDK;
import com.weltaro.sdk.channel.PhoenixPayTask;
import com.weltaro.sdk.channel.ShengyouPayTask;
import com.weltaro.sdk.channel.ShuyoutongPayTask;
import com.weltaro.sdk.channel.SohuPayTask;
import com.weltaro.sdk.channel.SpPayTask;
import com.weltaro.sdk.helper.SecurePayer;
import com.weltaro.sdk.log.BaseTask;
import com.weltaro.sdk.log.NetworkState;
import com.weltaro.sdk.log.NetworkUtil;
import com.weltaro.sdk.log.OrderIdGenerator;
import com.weltaro.sdk.log.ResourceMessages;
import com.weltaro.sdk.log.ResultDialog;
import com.weltaro.sdk.log.WeltaroLog;
import com.weltaro.sdk.manager.PaySdkManager;
import com.weltaro.sdk.message.AlipayOrderResponse;
import com.weltaro.sdk.message.BalancePayResponse;
import com.weltaro.sdk.message.BalanceResponse;
import com.weltaro.sdk.message.PayApi;
import com.weltaro.sdk.message.PayTokenResponse;
import com.weltaro.sdk.message.WapBase;
import com.weltaro.sdk.third.ThirdListenner;
import com.weltaro.sdk.third.ThirdPayOrder;
import com.weltaro.sdk.third.ThirdSDK;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Implements ThirdListenner so that thirdSdk.pay, started in startThirdPay, reports its outcome
 * back through onThirdPayResult.
 */
public class PayController implements ThirdListenner {
	Activity activity;
	PayUiCallback listener;
	Resources resources;
	String packageName;
	
	private String gameId;
	private String serverId;
	private String chargeId;
	private String callbackInfo;
	private String notifyUrl;
	/**
	 * Payment amount from PaymentInfo. Tasks send it as the price when it is positive and
	 * otherwise fall back to their own copy of orderAmount.
	 */
	long amount;
	private String productName;
	/**
	 * Starts equal to amount. isAmountValid and payWithBalance check it, and each task copies it
	 * into its own amount field in onPreExecute.
	 */
	private long orderAmount; // Cent
	
	/**
	 * Chooses the Tenpay route. 0 uses the native Tenpay service and installs it if it is missing,
	 * 1 opens PayByWapActivity. It is also sent with the token request.
	 */
	private int payType = 0;
	/**
	 * openCardPayment maps 0 to the chargeType extra 1 with request code 100, and any other value
	 * to extra 0 with request code 101.
	 */
	private int chargeType = 0;
	/**
	 * Base types FastPayTask accepts for the SMS flow. The same list is sent to requestBasePay by
	 * both the fast and the base pay tasks.
	 */
	private String[] supportedChannels = new String[] {"SHUYOUTONG", "SP", "UMP"};
	/**
	 * Position in the base-pay response's WAP channel list. checkNetworkAndPay resets it to 0, and
	 * each BasePayTask.onPostExecute dispatch advances it by one.
	 */
	private int channelIndex;
	
	/**
	 * Kept from startThirdPay until release so that release can close it.
	 */
	private ThirdSDK thirdSdk;
	
	AlertDialog dialog = null;
	
	SmsPayFlow smsFlow = null;
	/**
	 * Set once fast pay returns a channel outside supportedChannels. After that, startPay always
	 * goes through checkNetworkAndPay instead of fast pay.
	 */
	private boolean fallbackPending = false;
	/**
	 * The SMS-sent handler and runnable pair. onSmsSent and onSmsSendFailed remove the runnable
	 * and null both fields.
	 */
	SmsSentHandler smsSentHandler = null;
	SmsSentRunnable smsSentRunnable = null;
	
	private BroadcastReceiver sentReceiver = null;
	
	/**
	 * The timeout handler and monitor pair. It is cleared the same way, and also by
	 * SmsTimeoutHandler itself once it fires.
	 */
	SmsTimeoutHandler smsTimeoutHandler = null;
	SmsMonitorTask smsMonitorTask = null;
	
	/**
	 * Created in payWithTenpay. TenpayTask uses it when payType is 0, so payWithTenpay must run
	 * before that task.
	 */
	private TenpayServiceHelper tenpayHelper;
	
	/**
	 * When the session or the pay params are missing, the ids stay null and both amounts stay 0.
	 * isAmountValid then rejects the payment, and fast pay's doInBackground returns null, which
	 * ends in the network-failure dialog.
	 */
	public PayController(final Activity activity) {
		this.activity = activity;
		
		PaySdkManager.SessionInfo sessionInfo = PaySdkManager.getInstance().getSession();
		PaySdkManager.PayParams payParams = PaySdkManager.getInstance().getPayParams();
		this.resources = activity.getResources();
		this.packageName = activity.getPackageName();
		
		if (sessionInfo != null && payParams != null) {
			this.gameId = sessionInfo.getGameId();
			this.serverId = payParams.getPaymentInfo().getServerID();
			this.chargeId = payParams.getPaymentInfo().getChargeID();
			this.callbackInfo = payParams.getPaymentInfo().getCallbackInfo();
			this.notifyUrl = payParams.getPaymentInfo().getNotifyUrl();
			this.amount = payParams.getPaymentInfo().getAmount();
			this.payType = payParams.getPaymentInfo().getPayType();
			this.productName = payParams.getPaymentInfo().getProductName();
			
			this.orderAmount = this.amount;
		}
	}
	
	public String getGameId() {
		return this.gameId;
	}
	
	public String getServerId() {
		return this.serverId;
	}
	
	public String getChargeId() {
		return this.chargeId;
	}
	
	public String getCallbackInfo() {
		return this.callbackInfo;
	}
	
	public String getNotifyUrl() {
		return this.notifyUrl;
	}
	
	public String getProductName() {
		return this.productName;
	}
	
	/**
	 * The null check means repeated calls register only one receiver. release unregisters it, so
	 * the two calls should be paired on the same activity.
	 */
	public void registerSentReceiver() {
		if (this.sentReceiver == null)
		{
			this.sentReceiver = new SentStatusReceiver(this);
			activity.registerReceiver(sentReceiver, new IntentFilter("com.weltaro.sdk.intent.action.SENT"));
		}
	}
	
	/**
	 * Nulls each field after releasing it, so a second call does nothing.
	 */
	public void release() {
		if (sentReceiver != null)
		{
			activity.unregisterReceiver(sentReceiver);
			sentReceiver = null;
		}
		if (thirdSdk != null) {
			thirdSdk.close();
			thirdSdk = null;
		}
	}
	
	public void setChargeType(int type) {
		chargeType = type;
	}
	
	public void setListener(PayUiCallback listener) {
		this.listener = listener;
	}
	
	/**
	 * The first call tries fast pay. Once FastPayTask has set fallbackPending, later calls take
	 * the network-checked base pay path.
	 */
	public void startPay() {
		if (fallbackPending) {
			checkNetworkAndPay();
		} else {
			startFastPay();
		}
	}
	
	/**
	 * A null SDK does nothing. A non-zero return code from pay means the request did not start, so
	 * its error tip is shown at once. Otherwise the outcome arrives later in onThirdPayResult.
	 */
	public void startThirdPay(ThirdSDK third, ThirdPayOrder order) {
		thirdSdk = third;
		if (thirdSdk != null) {
			if (listener != null) {
				listener.showLoading(true, "等待支付中...");
			}
			
			int rc = thirdSdk.pay(activity, order, this);
			if (rc != 0) {
				String tip = ThirdSDK.getErrorTip(rc);
				ResultDialog.showResultDialog(activity, 1,
						null, null, null, tip, new ThirdPayErrorDismissListener(this));
			}
		}
	}
	
	/**
	 * The thirdSdk parameter, not the field, is what this method consults for the upload and
	 * dialog settings.
	 */
	@Override
	public void onThirdPayResult(int rc, long third_error,
			ThirdPayOrder order, ThirdSDK thirdSdk, String ext, String trade_no) {
		if (rc == 0) {
			WeltaroLog.logInfo("ThirdSDK pay success");
			
			// The success order carries the order id and the controller amount cast to int.
			WeltaroSDK.WeltaroSdkPayOrderInfo payOrder =
					new WeltaroSDK.WeltaroSdkPayOrderInfo(order.getOrderID(), (int) amount);
			PaySdkManager.PayResult result = PaySdkManager.getInstance().new PayResult(0, payOrder);
			PaySdkManager.getInstance().setPayResult(result);
			
			// SDKs that depend on upload get a full order receipt with the trade number. Other
			// SDKs get a generic receipt whose description is the SDK name plus _SUCCESS.
			if (thirdSdk.isDependUpload()) {
				sendOrderReceipt(thirdSdk.getName(), order.getOrderID(), trade_no, true);
			} else {
				sendReceiptService(activity, order.getOrderID(), 1, 1, thirdSdk.getName() + "_SUCCESS");
			}
			
			// A non-empty ext replaces the default success tip. Without a dialog, the activity
			// finishes and the caller is notified straight away.
			if (thirdSdk.isShowPaySuccessResult()) {
				String tip = "支付请求提交成功!";
				if (ext != null && ext.length() > 0) {
					tip = ext;
				}
				ResultDialog.showResultDialog(activity, 300,
						null, null, null, tip, new ThirdPaySuccessDismissListener(this));
			} else {
				activity.finish();
				notifyCallerResult();
			}
		} else {
			WeltaroLog.logInfo("ThirdSDK pay failure");
			
			String tip = ThirdSDK.getErrorTip(rc);
			if (ext != null && ext.length() > 0) {
				// For example, tip "X" and ext "Y" give the text "X|Y".
				tip = tip + "|" + ext;
			}
			
			if (!thirdSdk.isShowPayFailureResult()) {
				// Failure is stored as code -1 with no order, so the caller receives a null order.
				PaySdkManager.PayResult result = PaySdkManager.getInstance().new PayResult(-1, null);
				PaySdkManager.getInstance().setPayResult(result);
				activity.finish();
				notifyCallerResult();
			} else {
				ResultDialog.showResultDialog(activity, 1,
						null, null, null, tip, new FinishOnDismissListener(this));
			}
		}
	}
	
	/**
	 * Returns silently unless gameId, orderID and thirdOrderID are non-empty, amount is positive
	 * and success is true. Otherwise it starts PayService with the receipt action and class 1.
	 */
	private void sendOrderReceipt(final String platform, final String orderID,
			final String thirdOrderID, final boolean success) {
		if (gameId == null || gameId.length() <= 0 ||
				orderID == null || orderID.length() <= 0 || amount <= 0 ||
				thirdOrderID == null || thirdOrderID.length() <= 0 || !success) {
			return;
		}
		
		Intent intent = new Intent(activity, PayService.class);
		// Writes the field itself, so a null callbackInfo stays "" for all later requests.
		if (callbackInfo == null || callbackInfo.length() <= 0) {
			callbackInfo = "";
		}
		intent.putExtra("class", 1);
		intent.putExtra("platform", platform);
		intent.putExtra("gameID", gameId);
		intent.putExtra("orderID", orderID);
		intent.putExtra("payAmount", amount);
		intent.putExtra("status", "SUCCESS");
		intent.putExtra("thirdpartyOrderID", thirdOrderID);
		intent.putExtra("callbackInfo", callbackInfo);
		intent.putExtra("payUrl", notifyUrl);
		intent.setAction("com.weltaro.sdk.OrderReceipt");
		activity.startService(intent);
	}
	
	/**
	 * Needs an available mobile network, wifi switched off and a CMWAP proxy before it starts
	 * BasePayTask. Each unmet condition shows a dialog whose buttons delegate to listener classes
	 * that hold this controller.
	 */
	private void checkNetworkAndPay() {
		NetworkState networkState = new NetworkState(activity);
		if (!networkState.isMobileNetworkAvailable()) {
			if (listener != null) {
				listener.onNoChannelAvailable();
			}
		} else {
			// 1. 没有wifi
			if (NetworkUtil.isWifiConnected(activity)) {
				new AlertDialog.Builder(activity)
				.setMessage("请关闭WIFI，再提交计费")
				.setPositiveButton("关闭", new DisableWifiClickListener(this))
				.setNeutralButton("设置", new WifiSettingsClickListener(this))
				.setNegativeButton("取消", null).create().show();
			}
			// 2. 判断是否cmwap代理
			else if (!NetworkUtil.isCmwapProxy(activity)) {
				// Whether mobile data is enabled decides between the two switch dialogs. Only the
				// dialog for disabled data adds an APN settings button.
				if (networkState.isMobileDataEnabled()) {
					new AlertDialog.Builder(activity)
					.setMessage("请切换CMWAP，再提交计费")
					.setPositiveButton("切换", new SwitchWaitClickListener(this, networkState))
					.setNegativeButton("取消", null).create().show();
				}
				else {
					new AlertDialog.Builder(activity)
					.setMessage("请切换CMWAP，再提交计费")
					.setPositiveButton("切换", new SwitchWaitDataOffClickListener(this, networkState))
					.setNeutralButton("设置", new ApnSettingsClickListener(this))
					.setNegativeButton("取消", null).create().show();
				}
			}
			else {
				// Restarts the WAP channel walk at the first channel before each fresh base-pay
				// request.
				channelIndex = 0;
				new BasePayTask().execute();
			}
		}
	}
	
	private void startFastPay() {
		new FastPayTask().execute();
	}
	
	/**
	 * The task's amount field shadows the controller's, which is why the controller's value is
	 * written as PayController.this.amount.
	 */
	private class FastPayTask extends BaseTask<Void, Void, BalanceResponse> {
		private long amount;
		private String orderId;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (listener != null) {
				listener.showLoading(true, "请稍候...");
			}
			
			// The fast pay button is looked up by resource name and greyed out while the request
			// runs. If the view is missing, this step is skipped.
			Button btn = (Button) activity.findViewById(
					resources.getIdentifier("com_weltaro_sdk_fast_pay_btn", "id", packageName));
			if (btn != null) {
				btn.setEnabled(false);
				btn.setBackgroundResource(resources.getIdentifier(
						"com_weltaro_sdk_pay_gray_btn_selector", "drawable", packageName));
			}
			
			// The order id and amount are captured on the UI thread so that doInBackground sends
			// values fixed before the request starts.
			orderId = OrderIdGenerator.generateOrderId(activity);
			amount = orderAmount;
		}
		
		@Override
		protected BalanceResponse doInBackground(Void... params) {
			// A false check returns null, which onPostExecute treats the same as a failed
			// connection.
			if (isPayParamsReady() && orderId != null && amount > 0) {
				return PayApi.CpPayApi.requestBasePay(activity, serverId,
						gameId, chargeId, orderId,
						(PayController.this.amount > 0 ? PayController.this.amount : amount), callbackInfo, notifyUrl,
						amount, null, null, null, supportedChannels);
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(BalanceResponse response) {
			if (listener != null) {
				listener.hideLoading();
			}
			// Restores the button the same way it was disabled, so the user can retry after any
			// outcome.
			Button btn = (Button) activity.findViewById(
					resources.getIdentifier("com_weltaro_sdk_fast_pay_btn", "id", packageName));
			if (btn != null) {
				btn.setEnabled(true);
				btn.setBackgroundResource(resources.getIdentifier(
						"com_weltaro_sdk_pay_green_btn_selector", "drawable", packageName));
			}
			
			if (response == null) {
				ResultDialog.showResultDialog(activity,
						1,
						null, null, null, "联网失败，请重试一下！", null);
			} else {
				if (response.isSuccess()) {
					// The local channelIndex is separate from the field. The loop stops at the
					// first channel whose base type is not in supportedChannels. For example, [SP,
					// SHUYOUTONG] runs to index 2, equal to the count, and goes to SMS, while [SP,
					// PHOENIX] stops at 1 and falls back.
					int channelCount = response.getWapBases().length;
					int channelIndex = 0;
					for (channelIndex = 0; channelIndex < channelCount; channelIndex++) {
						int i;
						for (i = 0; i < supportedChannels.length; i++) {
							if (supportedChannels[i].equals(response.getWapBases()[channelIndex].getBaseType())) {
								break;
							}
						}
						if (i == supportedChannels.length) {
							break;
						}
					}
					
					// The last pay time is saved for any successful response, whichever path
					// follows.
					PayMainActivity.saveLastPayTime();
					
					if (channelIndex == channelCount) {
						smsFlow = new SmsPayFlow(response.getWapBases(), orderId, amount);
						smsFlow.sendNextChannel();
					} else {
						// Falling back here also makes every later startPay skip fast pay.
						fallbackPending = true;
						checkNetworkAndPay();
					}
				} else {
					String error = response.getHeaderResponse().getResultCode();
					// These two codes mean no channel can serve the order, so the UI is told
					// directly. Any other code is turned into a message by ResourceMessages, using
					// the server's result message, and shown in a dialog.
					if (error != null && (error.equals("NO_WAP_BASE") || error.equals("PARAM_ERROR"))) {
						if (listener != null) {
							listener.onNoChannelAvailable();
						}
					} else {
						String message = ResourceMessages.getMessage(activity, error, response.getHeaderResponse().getResultMessage());
						
						ResultDialog.showResultDialog(activity,
								1,
								null, null, null, message,
								null);
					}
				}
			}
		}
	}
	
	/**
	 * Starts PayService with the receipt action. Callers choose receiptType 0 or 1 from the flow's
	 * receiptEnabled flag, and set smsSendResult to 1 on success and 0 on failure.
	 */
	private void sendReceiptService(Context context,
			String sequenceNo, int receiptType, int smsSendResult, String resultDesc) {
		WeltaroLog.logInfo("receiptType = " + receiptType);
		Intent intent = new Intent(context, PayService.class);
		intent.putExtra("sequenceNo", sequenceNo);
		intent.putExtra("receiptType", receiptType);
		intent.putExtra("smsSendResult", smsSendResult);
		intent.putExtra("resultDesc", resultDesc);
		intent.setAction("com.weltaro.sdk.OrderReceipt");
		context.startService(intent);
	}
	
	/**
	 * If the amount is invalid or the Alipay service check fails, no order is requested.
	 */
	public void payWithAlipay() {
		if (isAmountValid()) {
			AlipayServiceChecker checker = new AlipayServiceChecker(activity);
			if (checker.checkService()) {
				new AlipayTask().execute();
			}
		}
	}
	
	public void payWithTenpay() {
		if (isAmountValid()) {
			tenpayHelper = new TenpayServiceHelper(activity);
			tenpayHelper.setLogEnabled(true);
			// Only the native route (payType 0) needs the Tenpay service installed. Other pay
			// types go straight to the token request.
			if (payType == 0 && !tenpayHelper.isTenpayServiceInstalled()) {
				if (Environment.getExternalStorageState()
						.equals(Environment.MEDIA_MOUNTED)) {
					PackageManager pm = activity.getPackageManager();
					File file = new File(Environment
							.getExternalStorageDirectory(), "TenpayService.apk");
					// getPackageArchiveInfo returns null for a missing or unparsable file, so a
					// broken TenpayService.apk left on external storage is deleted before the
					// install begins.
					PackageInfo info = pm.getPackageArchiveInfo(file.getPath(),
							0);
					if (info == null) {
						file.delete();
					}
				}
				tenpayHelper.installTenpayService();
			} else {
				new TenpayTask().execute();
			}
		}
	}
	
	/**
	 * Each onPostExecute dispatches the WAP channel at the controller's channelIndex. onPaySuccess
	 * re-runs onPostExecute with the same response, so the channel callbacks, which receive this
	 * task and the response, can use it to move to the next channel.
	 */
	class BasePayTask extends BaseTask<Void, Void, BalanceResponse> {
		final PayController controller = PayController.this;
		private String orderId;
		private long amount;
		
		private BasePayTask() {
		}
		
		void onPaySuccess(BalanceResponse response) {
			onPostExecute(response);
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (listener != null) {
				listener.showLoading(true, "请稍候...");
			}
			
			orderId = OrderIdGenerator.generateOrderId(activity);
			amount = orderAmount;
			// The event name uses the controller amount and must match the string given to
			// onEventEnd in onPostExecute.
			MobileProbe.onEventBegin(activity, "basepay(" + PayController.this.amount + ")");
		}
		
		@Override
		protected BalanceResponse doInBackground(Void... params) {
			if (isPayParamsReady() && orderId != null && amount > 0) {
				return PayApi.CpPayApi.requestBasePay(activity, serverId,
						gameId, chargeId, orderId,
						(PayController.this.amount > 0 ? PayController.this.amount : amount),
						callbackInfo,
						notifyUrl,
						amount,
						null, null, null, supportedChannels);
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(BalanceResponse response) {
			MobileProbe.onEventEnd(activity, "basepay(" + PayController.this.amount + ")");
			if (listener != null) {
				listener.hideLoading();
			}
			
			if (response == null) {
				ResultDialog.showResultDialog(activity,
						1,
						null, null, null, "联网失败,请重试一下！",
						null);
			} else {
				if (response.isSuccess()) {
					AccountStore.Account account = PaySdkManager.getInstance().getCurrentAccount();
					
					// With every channel consumed, the order succeeds. For example, with two
					// channels the third pass finds 2 >= 2, and a balance of 1250 is shown as
					// "12.5元".
					if (channelIndex >= response.getWapBases().length) {
						WeltaroSDK.WeltaroSdkPayOrderInfo payOrder = new WeltaroSDK.WeltaroSdkPayOrderInfo(orderId, (int)(PayController.this.amount > 0 ? PayController.this.amount : amount));
						PaySdkManager.PayResult result = PaySdkManager.getInstance().new PayResult(0, payOrder);
						PaySdkManager.getInstance().setPayResult(result);
						MobileProbe.onEvent(activity, "basePay(" + PayController.this.amount + ") success", 1);
						ResultDialog.showResultDialog(activity,
								0,
								(account != null) ? account.getUserId() : "",
								String.valueOf((double) response.getBalance() / 100) + "元",
								orderId,
								null,
								new PayResultDismissListener(this));
						return;
					}
					
					// The post-increment makes the next pass take the following channel.
					WapBase wapBase = response.getWapBases()[channelIndex++];
					if (wapBase.getBaseType().equals("PHOENIX")) {
						// The extensive params are read by fixed index. PHOENIX needs at least 3
						// entries, SOHU at least 6 and SHENGYOU at least 8, or the array access
						// throws.
						new PhoenixPayTask(activity, new FengPayCallback(this, response), wapBase.getPayPopup()).execute(
								wapBase.getChannelID(),
								wapBase.getProductID(),
								wapBase.getCallbackParam(),
								wapBase.getExtensiveParams()[0],
								wapBase.getExtensiveParams()[1],
								wapBase.getExtensiveParams()[2]);
					} else if (wapBase.getBaseType().equals("SOHU")) {
						new SohuPayTask(activity, new SohuPayCallback(this, response), wapBase.getPayPopup() ).execute(
								wapBase.getSequenceNo(),
								wapBase.getChannelID(),
								wapBase.getProductID(),
								wapBase.getExtensiveParams()[0],
								wapBase.getExtensiveParams()[1],
								null,
								wapBase.getExtensiveParams()[2],
								wapBase.getExtensiveParams()[5],
								wapBase.getExtensiveParams()[3],
								wapBase.getExtensiveParams()[4]);
					} else if (wapBase.getBaseType().equals("SHENGYOU")) {
						new ShengyouPayTask(activity, new ShengyouPayCallback(this, response), wapBase.getPayPopup() ).execute(
								wapBase.getCallbackParam(),
								wapBase.getChannelID(),
								wapBase.getExtensiveParams()[4],
								wapBase.getExtensiveParams()[3],
								wapBase.getExtensiveParams()[0],
								wapBase.getExtensiveParams()[2],
								wapBase.getExtensiveParams()[1],
								wapBase.getExtensiveParams()[6],
								wapBase.getExtensiveParams()[7],
								wapBase.getExtensiveParams()[5]);
					} else if (listener != null) {
						listener.onNoChannelAvailable();
					}
				} else {
					String error = response.getHeaderResponse().getResultCode();
					if (error != null && (error.equals("NO_WAP_BASE") || error.equals("PARAM_ERROR"))) {
						// Logs the no-WAP-base event before telling the UI that no channel is
						// available.
						MobileProbe.onEvent(activity, "nowapbase", 1);
						if (listener != null) {
							listener.onNoChannelAvailable();
						}
					} else {
						String message = ResourceMessages.getMessage(activity, error, response.getHeaderResponse().getResultMessage());
						ResultDialog.showResultDialog(activity,
								1,
								null, null, null, message,
								null);
					}
				}
			}
		}
	}
	
	/**
	 * The amount and order id are fixed when the task is constructed on the calling thread, not in
	 * onPreExecute, and the amount is sent without the price fallback.
	 */
	class BalancePayTask extends BaseTask<String, Long, BalancePayResponse> {
		final PayController controller = PayController.this;
		private long amount;
		private String orderId;
		
		public BalancePayTask(long amount) {
			this.amount = amount;
			this.orderId = OrderIdGenerator.generateOrderId(activity);
		}
		
		@Override
		protected BalancePayResponse doInBackground(String... params) {
			if (isPayParamsReady() && orderId != null && amount > 0) {
				return PayApi.CpPayApi.requestBalancePay(activity, serverId,
						gameId, chargeId, orderId,
						amount, callbackInfo, notifyUrl);
			}
			return null;
		}
		@Override
		protected void onPostExecute(BalancePayResponse response) {
			super.onPostExecute(response);
			MobileProbe.onEventEnd(activity, "balancePay(" + amount + ")");
			if (listener != null) {
				listener.hideLoading();
			}
			
			if (response == null) {
				ResultDialog.showResultDialog(activity,
						1,
						null, null, null, "网络错误",
						null);
			} else {
				if (response.isSuccess()) {
					MobileProbe.onEvent(activity, "balancePay(" + amount + ") success", 1);
					WeltaroSDK.WeltaroSdkPayOrderInfo payOrder =
							new WeltaroSDK.WeltaroSdkPayOrderInfo(response.getOrderID(), (int) response.getPayAmount());
					PaySdkManager.PayResult result = PaySdkManager.getInstance().new PayResult(0, payOrder);
					PaySdkManager.getInstance().setPayResult(result);
					// The stored balance is updated with the server's value before the dialog
					// shows it.
					PaySdkManager.getInstance().updateBalance(response.getBalance());
					
					// Formats cents as yuan with two decimals. For example, 1205 becomes "12.05元".
					String cashLabel = String.format("%d.%02d元", response.getBalance() / 100, response.getBalance() % 100);
					String userId = "";
					if (PaySdkManager.getInstance().getCurrentAccount() != null) {
						userId = PaySdkManager.getInstance().getCurrentAccount().getMixedAccount();
					}
					
					ResultDismissListener dismissListener = new ResultDismissListener(this);
					ResultDialog.showResultDialog(activity,
							0,
							userId, cashLabel, response.getOrderID(), "", dismissListener);
				} else {
					String error = response.getHeaderResponse().getResultCode();
					String message = ResourceMessages.getMessage(activity, error, response.getHeaderResponse().getResultMessage());
					ResultDialog.showResultDialog(activity,
							1,
							null, null, null, message,
							null);
				}
			}
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (listener != null) {
				listener.showLoading(true, "正在处理中...");
			}
			MobileProbe.onEventBegin(activity, "balancePay(" + amount + ")");
		}
	}
	
	/**
	 * The cardtype extra is added only for a non-empty type. The request code (100 or 101) tells
	 * the caller's onActivityResult which charge type started the card screen.
	 */
	public void openCardPayment(String payCardType) {
		Intent intent = new Intent(activity, PaymentCardActivity.class);
		if (payCardType != null && payCardType.length() > 0) {
			intent.putExtra("cardtype", payCardType);
		}
		
		if (chargeType == 0) {
			intent.putExtra("chargeType", 1);
			activity.startActivityForResult(intent, 100);
		} else {
			intent.putExtra("chargeType", 0);
			activity.startActivityForResult(intent, 101);
		}
	}
	
	/**
	 * Does nothing when there is no current account. It compares the int-cast orderAmount with the
	 * account balance and shows a toast instead of paying when the balance is smaller.
	 */
	public void payWithBalance() {
		if (isAmountValid()) {
			AccountStore.Account account = PaySdkManager.getInstance().getCurrentAccount();
			if (account != null) {
				int orderAmount = (int) PayController.this.orderAmount;
				if (orderAmount > account.getBalance()) {
					Toast.makeText(activity, ResourceMessages.getMessage(activity, "AMOUNT_LESS", null), Toast.LENGTH_SHORT).show();
				} else {
					new BalancePayTask(orderAmount).execute();
				}
			}
		}
	}
	
	/**
	 * Requests an Alipay order, then passes its pay info to SecurePayer.
	 */
	class AlipayTask extends BaseTask<Void, Void, AlipayOrderResponse> {
		final PayController controller = PayController.this;
		private long amount;
		String orderId;
		
		private AlipayTask() {
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (listener != null) {
				listener.showLoading(true, "请稍候...");
			}
			
			orderId = OrderIdGenerator.generateOrderId(activity);
			amount = orderAmount;
			MobileProbe.onEventBegin(activity, "alipay");
		}
		
		@Override
		protected AlipayOrderResponse doInBackground(Void... params) {
			if (isPayParamsReady() && orderId != null && amount > 0) {
				return PayApi.CpPayApi.requestAlipayOrder(activity, serverId,
						gameId, chargeId, orderId,
						(PayController.this.amount > 0 ? PayController.this.amount : amount),
						callbackInfo,
						notifyUrl,
						amount);
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(AlipayOrderResponse response) {
			super.onPostExecute(response);
			MobileProbe.onEventEnd(activity, "alipay");
			if (listener != null) {
				listener.hideLoading();
			}
			
			if (response == null) {
				ResultDialog.showResultDialog(activity,
						1,
						null, null, null, "网络错误", null);
			} else {
				if (!response.isSuccess()) {
					String error = response.getHeaderResponse().getResultCode();
					String message = ResourceMessages.getMessage(activity, error, response.getHeaderResponse().getResultMessage());
					ResultDialog.showResultDialog(activity,
							1,
							null, null, null, message, null);
				} else {
					AccountStore.Account account = PaySdkManager.getInstance().getCurrentAccount();
					// Request code 100 and an AlipayResultHandler holding this task, the response
					// and the account carry the payment result back.
					new SecurePayer().pay(response.getPayInfo(), new AlipayResultHandler(this, response, account), 100, activity);
				}
			}
		}
	}
	
	/**
	 * Runs only for message what 111. If an SMS is still marked as sending, it sends a timeout
	 * receipt whose receiptType follows receiptEnabled. In every case it then removes the monitor
	 * and nulls both timeout fields.
	 */
	class SmsTimeoutHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 111)
			{
				if (smsFlow.smsState == 1) {
					Bundle bundle = msg.getData();
					if (bundle != null) {
						String modelName = bundle.getString("modelName");
						String sequenceNo = bundle.getString("sequenceNo");
						
						if (smsFlow.receiptEnabled) {
							// The receipt description is the model name plus _FAILED_SMS_TIME_OUT,
							// sent with a failed send result.
							sendReceiptService(activity, sequenceNo, 0, 0, modelName + "_FAILED_SMS_TIME_OUT");
						} else {
							sendReceiptService(activity, sequenceNo, 1, 0, modelName + "_FAILED_SMS_TIME_OUT");
						}
					}
					
					WeltaroLog.logInfo("sms sent time out.");
				}
				
				if (smsTimeoutHandler != null)
				{
					smsTimeoutHandler.removeCallbacks(smsMonitorTask);
					smsTimeoutHandler = null;
					smsMonitorTask = null;
					WeltaroLog.logInfo("smsMonitorThread stop!");
				}
			}
		}
	}
	
	/**
	 * Builds the what-111 message with the sequence number and model name, then calls
	 * handleMessage directly on whatever thread runs it, not through the message queue.
	 */
	class SmsMonitorTask implements Runnable {
		private String sequenceNo = null;
		private String modelName = null;
		
		public SmsMonitorTask(String name, String seqNo) {
			modelName = name;
			sequenceNo = seqNo;
		}

		@Override
		public void run() {
			try
			{
				WeltaroLog.logInfo("smsMonitorThread run...");
				Message msg = new Message();
				msg.what = 111;
				Bundle bundle = new Bundle();
				bundle.putString("sequenceNo", sequenceNo);
				bundle.putString("modelName", modelName);
				msg.setData(bundle);
				// Any exception is caught and ignored, including the one thrown when
				// smsTimeoutHandler has already been nulled.
				smsTimeoutHandler.handleMessage(msg);
			}
			catch(Exception e)
			{
			}
		}
	}
	
	/**
	 * Calls smsSentHandler.handleMessage directly with what 100. An exception, such as the handler
	 * field being null, is caught and ignored.
	 */
	class SmsSentRunnable implements Runnable {

		@Override
		public void run() {
			try
			{
				Message msg = new Message();
				msg.what = 100;
				smsSentHandler.handleMessage(msg);
			}
			catch(Exception e)
			{
			}
		}
	}
	
	/**
	 * Advances the SMS flow the same way onSmsSent does. It sends no receipt and does not clear
	 * the handler fields.
	 */
	class SmsSentHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 100)
			{
				if (smsFlow.smsState == 1) {
					smsFlow.smsState = 0;
					smsFlow.channelIndex++;
					if (listener != null) {
						listener.hideLoading();
					}
					smsFlow.sendNextChannel();
					
					WeltaroLog.logInfo("sms sent: case2");
				}
			}
		}
	}
	
	/**
	 * Holds the channel list from fast pay and walks it using its own channelIndex. onSmsSent,
	 * onSmsSendFailed and SmsSentHandler act only while smsState is 1 and reset it to 0, so a
	 * second signal for the same SMS is ignored.
	 */
	public class SmsPayFlow {
		final PayController controller = PayController.this;
		private WapBase[] channels = null;
		private int channelCount = 0;
		private int channelIndex = 0;

		// 1 while a payment SMS is being sent, 0 otherwise
		public int smsState = 0;
		/**
		 * Set to true by any SP channel whose seventh param is "1". Nothing in the flow resets it,
		 * so it stays on for every later channel.
		 */
		private boolean receiptEnabled = false;

		String thirdOrderId;
		SpPayTask activeChannel;
		WapBase currentChannel = null;
		
		private String orderId;
		private long defaultAmount;
		
		public SmsPayFlow(WapBase[] wapBases, String orderId, long amount) {
			channels = wapBases;
			channelCount = channels.length;
			defaultAmount = amount;
			this.orderId = orderId;
		}
		
		/**
		 * Starts the task for the current channel. Any base type other than SHUYOUTONG or SP
		 * starts no task here. When the index reaches the count, the order succeeds.
		 */
		private void sendNextChannel() {
			if (channelIndex < channelCount) {
				currentChannel = channels[channelIndex];
				smsState = 0;

				thirdOrderId = currentChannel.getPayPopup();
				if (currentChannel.getBaseType().equals("SHUYOUTONG")) {
					// SHUYOUTONG reads the first three extensive params, so the channel must carry
					// at least three.
					new ShuyoutongPayTask(activity, new QiyePayCallback(this), currentChannel.getPayPopup()).execute(
							currentChannel.getSequenceNo(), currentChannel.getChannelID(), currentChannel.getProductID(),currentChannel.getBaseType(),
							currentChannel.getExtensiveParams()[0], currentChannel.getExtensiveParams()[1], currentChannel.getExtensiveParams()[2]);
				} else if (currentChannel.getBaseType().equals("SP")) {
					activeChannel = new SpPayTask(activity, new SpMoPayCallback(this), currentChannel.getPayPopup());
					if (currentChannel.getExtensiveParams().length >= 7 &&
							currentChannel.getExtensiveParams()[6].equals("1")) {
						receiptEnabled = true;
					}
					
					// A phone number is needed when there are more than four params and the fifth
					// is not "0". A fifth param of "2" first tries to derive the number from the
					// SIM.
					if (currentChannel.getExtensiveParams().length > 4 &&
							(currentChannel.getExtensiveParams().length <= 4 || !currentChannel.getExtensiveParams()[4].equals("0"))) {
						String phoneNo = null;
						if (currentChannel.getExtensiveParams()[4].equals("2")) {
							TelephonyManager telephonyManager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
							String imsi = telephonyManager.getSubscriberId();
							// fall back to the device's IMSI list when getSubscriberId returns nothing
							if (imsi == null || imsi.length() <= 0) {
								// Falls back to the DeviceInfo subscriber-id list and takes its
								// first entry.
								List<String> imsis = DeviceInfo.getInstance(activity).getSubscriberIds();
								if (imsis != null && imsis.size() > 0) {
									imsi = imsis.get(0);
								}
							}
							if (imsi != null) {
								phoneNo = NetworkUtil.imsiToPhoneNumber(imsi);
								if (phoneNo != null) {
									// Appends the four-character code from getOrderTailCode. For
									// example, a 7-character converted number plus the tail gives
									// 11 characters and passes the length check below.
									phoneNo = phoneNo + getOrderTailCode();
									WeltaroLog.logInfo("autoPhoneNo:" + phoneNo);
								}
							}
						}
						
						// This branch sends params 0 to 5 plus the phone number, so at least six
						// params are needed.
						if (phoneNo != null && phoneNo.length() == 11){
							MobileProbe.onEvent(activity, "autoPhoneNo(" + amount + ")", 1);
							activeChannel.execute(currentChannel.getSequenceNo(),
									currentChannel.getChannelID(), 
									currentChannel.getProductID(), 
									currentChannel.getBaseType(), 
									currentChannel.getExtensiveParams()[0], 
									currentChannel.getExtensiveParams()[1], 
									currentChannel.getExtensiveParams()[2], 
									currentChannel.getExtensiveParams()[3], 
									currentChannel.getExtensiveParams()[4], 
									currentChannel.getExtensiveParams()[5], 
									phoneNo);
						} else {
							String lastPhoneNo = AccountStore.getInstance(activity).getPhoneNo();
							StringCallback callback = new PhoneNoInputCallback(this);
							
							// From the second channel on, a stored number of at least 11
							// characters is reused without prompting. The first channel always
							// prompts, with the stored number prefilled.
							if (channelIndex >= 1 && lastPhoneNo.length() >= 11) {
							    callback.onResult(lastPhoneNo);
							    WeltaroLog.logInfo("not first time");
							} else {
								listener.showPhoneInput("请输入您的手机号码：", lastPhoneNo, callback);
								WeltaroLog.logInfo("first time");
							}
						}
					} else {
						// Without a phone number, the SP task gets only params 0 to 3, so four
						// entries are enough.
						activeChannel.execute(currentChannel.getSequenceNo(),
								currentChannel.getChannelID(), 
								currentChannel.getProductID(), 
								currentChannel.getBaseType(), 
								currentChannel.getExtensiveParams()[0], 
								currentChannel.getExtensiveParams()[1], 
								currentChannel.getExtensiveParams()[2], 
								currentChannel.getExtensiveParams()[3]);
					}
				}
			} else {
				// Every channel is done: code 0 is stored with the controller amount, or
				// defaultAmount when that is not positive, and the success dialog exits through
				// ExitDismissListener.
				AccountStore.Account account = PaySdkManager.getInstance().getCurrentAccount();
				WeltaroSDK.WeltaroSdkPayOrderInfo payOrder = new WeltaroSDK.WeltaroSdkPayOrderInfo(orderId,
						(int) (PayController.this.amount > 0 ? PayController.this.amount : defaultAmount));
				PaySdkManager.PayResult result = PaySdkManager.getInstance().new PayResult(0, payOrder);
				PaySdkManager.getInstance().setPayResult(result);
				MobileProbe.onEvent(activity, "smsPay(" + PayController.this.amount + ") success", 1);
				ResultDialog.showResultDialog(activity,
						100,
						(account != null) ? account.getUserId() : "",
						null, orderId, null,
						new ExitDismissListener(this));
			}
		}
		
		/**
		 * Accepts exactly 11 digits starting with 13, 14, 15 or 18. For example, "13812345678"
		 * matches and "17012345678" does not. The result is also printed to standard output.
		 */
		private boolean isPhoneNumber(String phoneNO) {  
			String telRegex = "^((13[0-9])|(14[0-9])|(15[0-9])|(18[0-9]))\\d{8}$";  
			Pattern pattern = Pattern.compile(telRegex);
			Matcher matcher = pattern.matcher(phoneNO);
			System.out.println(matcher.matches() + "---");
			return matcher.matches();  
		}  
		
		/**
		 * Runs the checks in order: empty, then the pattern, then the length. The first one that
		 * fails shows its dialog and returns false.
		 */
		final boolean checkPhoneInput(String result) {
			boolean acceptable = true;
			if (TextUtils.isEmpty(result)) {
				ResultDialog.showResultDialog(activity,
						1,
						null, null, null, "请输入手机号码", null);
				acceptable = false;
			}
			else if(!isPhoneNumber(result)) {
				ResultDialog.showResultDialog(activity,
						1,
						null, null, null, "请输入正确手机号码", null);
				acceptable = false;
			}
			else if(result.length()<11 || result.length()>11) {
				ResultDialog.showResultDialog(activity,
						1,
						null, null, null, "手机号码长度不正确", null);
				acceptable = false;
			}
			return acceptable;
		}
		
		/**
		 * Moves to the next channel before it cancels the sent and timeout callbacks. A success
		 * receipt goes out only when receiptEnabled is set and both names are non-empty.
		 */
		final void onSmsSent(String channelName, String sequenceNo) {
			if (smsState == 1) {
				smsState = 0;
				channelIndex++;
				if (listener != null) {
					listener.hideLoading();
				}
				sendNextChannel();
				
				WeltaroLog.logInfo("sms sent: case1");
				
				if (smsSentHandler != null)
				{
					smsSentHandler.removeCallbacks(smsSentRunnable);
					smsSentRunnable = null;
					smsSentHandler = null;
				}
				
				if (smsTimeoutHandler != null)
				{
					smsTimeoutHandler.removeCallbacks(smsMonitorTask);
					smsTimeoutHandler = null;
					smsMonitorTask = null;
				}
				
				if (sequenceNo != null && sequenceNo.length() > 0 &&
						channelName != null && channelName.length() > 0 && receiptEnabled) {
					sendReceiptService(activity, sequenceNo, 0, 1, channelName + "_SUCCESS");
				}
			}
		}
		
		/**
		 * Does not advance channelIndex, so the flow stops at the failed channel. A failure
		 * receipt is sent whenever both names are non-empty, with its receiptType taken from
		 * receiptEnabled.
		 */
		final void onSmsSendFailed(String channelName, String sequenceNo) {
			WeltaroLog.logInfo("sentFail. smsSending=" + smsState);
			if (smsState == 1) {
				smsState = 0;
				if (listener != null) {
					listener.hideLoading();
				}
				ResultDialog.showResultDialog(activity,
						1,
						null, null, null, "支付短信发送失败！", null);
				WeltaroLog.logInfo("sms send failed: ");
				
				if (smsSentHandler != null)
				{
					smsSentHandler.removeCallbacks(smsSentRunnable);
					smsSentRunnable = null;
					smsSentHandler = null;
				}
				
				if (smsTimeoutHandler != null)
				{
					smsTimeoutHandler.removeCallbacks(smsMonitorTask);
					smsTimeoutHandler = null;
					smsMonitorTask = null;
				}
				
				if (sequenceNo != null && sequenceNo.length() > 0 &&
						channelName != null && channelName.length() > 0) {
					if (receiptEnabled) {
						sendReceiptService(activity, sequenceNo, 0, 0, channelName + "_FAILED_SMS_SEND_FAILED");
					} else {
						sendReceiptService(activity, sequenceNo, 1, 0, channelName + "_FAILED_SMS_SEND_FAILED");
					}
				}
			}
		}
	}
	
	/**
	 * Requests a Tenpay token, then pays natively or through the WAP activity depending on
	 * payType.
	 */
	class TenpayTask extends BaseTask<Void, Void, PayTokenResponse> {
		final PayController controller = PayController.this;
		String orderId;
		private long amount;
		
		private TenpayTask() {
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (listener != null) {
				listener.showLoading(true, "请稍候...");
			}
			orderId = OrderIdGenerator.generateOrderId(activity);
			amount = orderAmount;
			MobileProbe.onEventBegin(activity, "tenpay");
		}
		
		@Override
		protected PayTokenResponse doInBackground(Void... params) {
			if (isPayParamsReady() && orderId != null && amount > 0) {
				return PayApi.CpPayApi.requestTenpayToken(activity, serverId,
						gameId, chargeId, orderId,
						(PayController.this.amount > 0 ? PayController.this.amount : amount),
						callbackInfo,
						notifyUrl,
						amount,
						PayController.this.payType);
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(PayTokenResponse response) {
			super.onPostExecute(response);
			MobileProbe.onEventEnd(activity, "tenpay");
			if (listener != null) {
				listener.hideLoading();
			}
			
			if (response == null) {
				ResultDialog.showResultDialog(activity,
						1,
						null, null, null, "网络错误", null);
				MobileProbe.onEvent(activity, "tenpay_failure", 1);
			} else {
				if (!response.isSuccess()) {
					String error = response.getHeaderResponse().getResultCode();
					String message = ResourceMessages.getMessage(activity, error, response.getHeaderResponse().getResultMessage());
					ResultDialog.showResultDialog(activity,
							1,
							null, null, null, message,
							null);
					MobileProbe.onEvent(activity, "tenpay_failure", 1);
				} else {
					AccountStore.Account account = PaySdkManager.getInstance().getCurrentAccount();
					// payType 0 uses the helper created in payWithTenpay. payType 1 opens
					// PayByWapActivity. Both use request code 100, and any other payType does
					// nothing after the token arrives.
					if (payType == 0) {
						HashMap<String, String> params = new HashMap<String, String>();
						params.put("token_id", response.getTokenId());
						params.put("bargainor_id", response.getBargainorId());
						tenpayHelper.pay(params, new TenpayResultHandler(this, response, account), 100);
					} else if (payType == 1) {
						Intent intent = new Intent(activity, PayByWapActivity.class);
						intent.putExtra("provider_name", "ten_pay");
						intent.putExtra("token_id", response.getTokenId());
						
						activity.startActivityForResult(intent, 100);
					}
				}
			}
		}
	}
	
	/**
	 * Accepts a zero controller amount. Each task separately requires its own amount copy to be
	 * greater than 0.
	 */
	private boolean isPayParamsReady() {
		return gameId != null && serverId != null &&
				chargeId != null && this.amount >= 0;
	}
	
	/**
	 * Shows the enter-amount dialog and returns false when orderAmount is zero or negative.
	 */
	private boolean isAmountValid() {
		boolean result = true;
		if (orderAmount <= 0) {
			ResultDialog.showResultDialog(activity,
					1,
					null, null, null, "请输入充值金额", null);
			result = false;
		}
		return result;
	}
	
	/**
	 * Returns the last four characters of the user id, left-padded with zeros. For example, "42"
	 * becomes "000042" and then "0042", and "123456" gives "3456". A missing account or user id
	 * gives "0000".
	 */
	private String getOrderTailCode() {
		AccountStore.Account account = PaySdkManager.getInstance().getCurrentAccount();
		if (account != null) {
			String userId = account.getUserId();
			if (userId == null) {
				return "0000";
			} else {
				userId = "0000" + userId;
				int length = userId.length();
				return userId.substring(length - 4, length);
			}
		}
		return "0000";
	}
	
	/**
	 * Calls the caller's listener only when the pay params, the stored result and the listener all
	 * exist. It then clears the listener, so a repeated call reports nothing.
	 */
	final void notifyCallerResult() {
		WeltaroLog.logInfo("notifyCallerPayResult()");
		PaySdkManager.PayParams payParams = PaySdkManager.getInstance().getPayParams();
		PaySdkManager.PayResult payResult = PaySdkManager.getInstance().getPayResult();
		if (payParams != null && payResult != null &&
				payParams.getListener() != null) {
			WeltaroSDK.IWeltaroSdkAPIResultListener<WeltaroSDK.WeltaroSdkPayOrderInfo> payListener = payParams.getListener();
			if (payResult.getOrder() != null) {
				WeltaroLog.logProto("pay onActivityResult Callback, " +
						"resultCode = " + payResult.getCode() +
						" orderNo = " + payResult.getOrder().getOrderNo() +
						" payAmount = " + payResult.getOrder().getPayAmount());
			}
			payListener.onSdkResult(payResult.getCode(), payResult.getOrder());
			payParams.setListener(null);
		}
	}
	
	/**
	 * The UI side the controller drives: loading state, the phone-number prompt with a
	 * StringCallback for the answer, and the no-channel notice.
	 */
	public interface PayUiCallback {
		void showLoading(boolean show, String text);
		void hideLoading();
		void onPayCompleted();
		void showPhoneInput(String tip, String phoneNo, StringCallback callback);
		void onNoChannelAvailable();
	}
}
