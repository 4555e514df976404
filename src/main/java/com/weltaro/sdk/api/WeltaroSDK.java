/*
 * Public entry point of the SDK: a lazily created singleton that the host app initializes once and
 * then uses for payment and login. initPlatform stores a session in PaySdkManager and keeps the
 * context; pay and anonymousLogin both stop early while that session is null, so initPlatform must
 * be called first. pay hands its parameters to PaySdkManager and opens PayMainActivity.
 * anonymousLogin starts a login or guest request whose reply reaches the callback objects, which
 * read this object's loginListener and context fields. The nested classes carry payment input,
 * result codes, order and login results, and a cancellable task handle.
 */
package com.weltaro.sdk.api;

import android.content.Context;
import android.content.Intent;

import com.cnzz.mobile.android.sdk.MobileProbe;
import com.weltaro.sdk.DeviceInfo;
import com.weltaro.sdk.h.AccountStore;
import com.weltaro.sdk.activities.PayMainActivity;
import com.weltaro.sdk.log.WeltaroLog;
import com.weltaro.sdk.manager.PaySdkManager;
import com.weltaro.sdk.request.PayRequests;
import com.weltaro.sdk.third.ThirdSDK;

public class WeltaroSDK {
	private static WeltaroSDK instance = null;
	/**
	 * Payment input for pay. Only payType and supportedChannels can change after construction,
	 * through setPayType and configPayChannel.
	 */
	public static class WeltaroSdkPaymentInfo {
		private String serverID;
		private String chargeID;
		private long amount;
		private String callbackInfo;
		private String notifyUrl = null;
		private String payTip = "";
		private String productName = "";
		
		private int payType = 0;
		private int supportedChannels = 0;
		/* 支付渠道 每个渠道对应一个bit，从低位开始依次为SMS、Alipay、Tenpay、RechargeCard
		 * 使用的时候请调用configPayChannel进行设定配置，0表示支持所有渠道
		 */
	
		
		public static final int SMSPAY_CHANNEL		= 1 << 0;
		public static final int ALIPAY_CHANNEL		= 1 << 1;
		public static final int TENPAY_CHANNEL		= 1 << 2;
		public static final int RECHARGECARD_CHANNEL = 1 << 3;
		/**
		 * ALL_CHANNEL sets the low 16 bits, which covers all four defined channel bits.
		 */
		public static final int ALL_CHANNEL  = 0xffff;
		
		/**
		 * WeltaroSdkPaymentInfo, specify payment information such as amount, serverID etc.
		 * @param serverID The serverID of player
		 * @param chargeID chargeID
		 * @param callbackInfo the extra data of the payment
		 * @param amount amount of payment
		 * @param notifyUrl the callback Url that notify CP.
		 * @param payTip pay description that cp app specified.
		 * @param productName 商品的名称
		 */
		public WeltaroSdkPaymentInfo(String serverID, String chargeID, String callbackInfo, long amount, String notifyUrl, String payTip, String productName) {
			this.serverID = serverID;
			this.chargeID = chargeID;
			this.callbackInfo = callbackInfo;
			this.amount = amount;
			this.notifyUrl = notifyUrl;
			this.payTip = payTip;
			this.productName = productName;
			
			this.payType = 0;
			this.supportedChannels = 0;
		}
		
		/**
		 * 可以指定商品支付的渠道
		 *  例如 WeltaroSdkPaymentInfo.SMSPAY_CHANNEL | WeltaroSdkPaymentInfo.ALIPAY_CHANNEL
		 * @param channels
		 */
		public void configPayChannel(int channels)
		{
			this.supportedChannels = channels;
		}
		
		
		/**
		 * True when no channels were configured (mask 0) or when every bit of channel is set in
		 * the mask. For example, with SMSPAY|ALIPAY = 3, asking for ALIPAY (2) gives 3&2 = 2,
		 * which is true, while TENPAY (4) gives 3&4 = 0, which is false.
		 */
		public boolean isSupportChannel(int channel)
		{
			if(this.supportedChannels == 0 || (this.supportedChannels&channel) == channel)
			{
				return true;
			}
			return false;
		}
		
		/**
		 * True only when the mask is nonzero and equals channel exactly. Mask 3 with channel 2 is
		 * false, and mask 2 with channel 2 is true. A mask of 0 is never "only", even though
		 * isSupportChannel treats it as allowing everything.
		 */
		public boolean isOnlySupportChannel(int channel)
		{
			if(this.supportedChannels !=0 && (this.supportedChannels&channel) == channel && this.supportedChannels == channel)
			{
				return true;
			}
			
			
			return false;
		}
		/**
		 * Get the server id specified during payment.
		 * @return the server ID.
		 */
		public String getServerID() {
			return serverID;
		}
		
		public String getChargeID() {
			return chargeID;
		}
		
		public long getAmount() {
			return amount;
		}
		
		public String getCallbackInfo() {
			return callbackInfo;
		}
		public String getNotifyUrl()
		{
			return notifyUrl;
		}
		public String getPayTip()
		{
			return payTip;
		}
		public String getProductName() {
			return productName;
		}
		public int getPayType() {
			return payType;
		}
		public void setPayType(int payType) {
			this.payType = payType;
		}
		
		
	}
	/**
	 * Codes passed to listeners: SUCCESS is 0 and every failure kind is negative.
	 */
	public static class WeltaroSdkAPIResultCode {
		public static final int SUCCESS = 0;
		public static final int FAILURE = -1;
		public static final int SDK_NOT_INITIALIZED = -2;
		public static final int NETWORK_ERROR = -3;
		public static final int UNKOWN_ERROR = -4;
		public static final int LOGIN_CANCELED = -5;
		public static final int PAY_CANCELED = -6;
		public static final int USER_NOT_REGISTERED = -7;
	}
	public static interface IWeltaroSdkAPIResultListener<T> {
		public void onSdkResult(int code, T result);
	}
	public static class WeltaroSdkPayOrderInfo {
		private String orderNo;
		private int payAmount;
		public WeltaroSdkPayOrderInfo(String orderNo, int payAmount) {
			this.orderNo = orderNo;
			this.payAmount = payAmount;
		}
		public String getOrderNo() {
			return orderNo;
		}
		public int getPayAmount() {
			return payAmount;
		}
	}
	public static class WeltaroSdkLoginResult {
		private String userId;
		private String secretKey;
		private String ticket;
		public WeltaroSdkLoginResult(String userId, String secretKey, String ticket) {
			this.userId = userId;
			this.secretKey = secretKey;
			this.ticket = ticket;
		}
		public String getUseId() {
			return userId;
		}
		public String getSecretKey() {
			return secretKey;
		}
		public String getTicket() {
			return ticket;
		}
	}
	/**
	 * Wraps the handle returned by a PayRequests launch. The constructor casts it, so the handle
	 * must be a PayRequests.TaskHandle or null, or a ClassCastException is thrown.
	 */
	public static class WeltaroSdkTaskObject {
		private PayRequests.TaskHandle task;
		public WeltaroSdkTaskObject(Object handle) {
			this.task = (PayRequests.TaskHandle)handle;
		}
		/**
		 * Synchronized, so concurrent calls cancel the task only once; clearing the field makes
		 * every later call a no-op.
		 */
		public synchronized void cancel() {
			if (task != null) {
				task.cancel();
				task = null;
			}
		}
	}
	public final String TYPE_INTENT = "com.weltaro.sdk.action.TYPE_INTENT";
	/**
	 * Set by initPlatform and read by AnonymousLoginCallback to start PayService; it stays null
	 * until initPlatform runs.
	 */
	Context context = null;

	private WeltaroSDK() {
	}

	/**
	 * Creates the instance on the first call and returns that same object afterwards.
	 */
	public static WeltaroSDK getInstance(){
		if(instance == null){
			instance = new WeltaroSDK();
		}
		return instance;
	}
	/**
	 * initPlatform此方法用于CP在应用启动时进行平台进行注册，请放在Application类中
	 * @param gameID 本游戏的ID
	 * @param enableLog 是否进行log输出
     * @return int 0
	 */
	public int initPlatform(Context context, String gameID, boolean enableLog, boolean isTest, boolean usePlatformThirdService) {
		WeltaroLog.logProto("Calling function initPlatform");
		WeltaroLog.logProto("gameID = " + gameID + " enableLog = " + enableLog + " debugMode = " + isTest);		
		if (PaySdkManager.getInstance().getSession() == null) {
			PaySdkManager.getInstance().setSession(new PaySdkManager.SessionInfo(gameID, enableLog, isTest, usePlatformThirdService));
			MobileProbe.onEvent(context, "init()", 1L);
		}
		
		if (!enableLog) {
			WeltaroLog.updateLogLevel();
		} else {
			WeltaroLog.resetLogLevel();
		}	
				
		this.context = context;		
		WeltaroLog.logInfo("weltaro SDK Version: " + DeviceInfo.getInstance(context).getSdkVersion());		
		return WeltaroSdkAPIResultCode.SUCCESS;
	}
	
	/**
	 * 进行支付操作
	 */
	public void pay(Context context, WeltaroSdkPaymentInfo paymentInfo, 
			IWeltaroSdkAPIResultListener<WeltaroSdkPayOrderInfo> callback) {
		// When the SDK is not initialized or the amount is 0 or negative, this returns without
		// calling the callback, so the caller gets no result at all in those cases.
		WeltaroLog.logProto("Calling function pay");
		WeltaroLog.logProto("serverID = " + paymentInfo.getServerID()
				+ " chargeID = " + paymentInfo.getChargeID()
				+ " callbackInfo = " + paymentInfo.getCallbackInfo()
				+ " notifyUrl = " + paymentInfo.getNotifyUrl()
				+ " amount = " + paymentInfo.getAmount()
				+ " payTip = " + paymentInfo.getPayTip());
		
		PaySdkManager.SessionInfo sess = PaySdkManager.getInstance().getSession();
		if (sess == null) {
			WeltaroLog.logProto("Context Not Init");
			return;
		}
		
		if(paymentInfo.amount <= 0){
			WeltaroLog.logProto("pay amount can not be 0!!!!");
			return;
		}
		
		// The params go into the PaySdkManager singleton and any earlier pay result is cleared
		// before the activity opens, so the stored payment state belongs to this payment alone.
		PaySdkManager.PayParams pp = new PaySdkManager.PayParams(context, paymentInfo, callback);
		PaySdkManager.getInstance().setPayParams(pp);
		PaySdkManager.getInstance().setPayResult(null);	
		
		// The activity receives mywallet 0, the session's enabled flag as spPaySupported, and the
		// product name and amount.
		Intent intent = new Intent(context, PayMainActivity.class);
		intent.putExtra("com.weltaro.sdk.action.mywallet", 0);
		intent.putExtra("com.weltaro.sdk.action.spPaySupported", sess.isEnabled());
		intent.putExtra("com.weltaro.sdk.action.productName", paymentInfo.getProductName());
		intent.putExtra("com.weltaro.sdk.action.productAmount", paymentInfo.getAmount());
		context.startActivity(intent);		
	}
	
	/**
	 * 进行第三方SDK的注册 
	 * @param thirdSdk
	 */
	public boolean registerThirdSdk(ThirdSDK thirdSdk)
	{
		// Delegates to PaySdkManager's static registry and returns its answer.
		return PaySdkManager.registerThirdSDK(thirdSdk);
	}

	// 登录回调
	IWeltaroSdkAPIResultListener<WeltaroSdkLoginResult> loginListener = null;
	/**
	 * Both callback objects are rebuilt on every anonymousLogin. They read the package-visible
	 * loginListener when a reply arrives, not when they are created.
	 */
	private PayRequests.LoginCallback anonymousLoginCallback = null;
	private PayRequests.GuestAccountCallback guestLoginCallback = null;
	
	/**
	 * anonymousLogin，游戏运营商使用此接口进行登陆操作，参见回调WeltaroSdkLoginResult
	 * @param callback 回调IWeltaroSdkAPIResultListener
     * @return 登录任务，SDK未初始化或任务未创建时为null
	 */
	public WeltaroSdkTaskObject anonymousLogin(Context context,
			IWeltaroSdkAPIResultListener<WeltaroSdkLoginResult> callback) {
		// Returns null when the SDK is not initialized or when the launch yields no handle. A null
		// callback keeps the listener from an earlier call, so results still go to that listener.
		PayRequests.TaskHandle taskHandle = null;
		PaySdkManager.SessionInfo sess = PaySdkManager.getInstance().getSession();
		if (sess == null) {
			WeltaroLog.logProto("autoLogin Context Not Init");
			return null;
		}
		
		if (callback != null) {
			loginListener = callback;
		}	
		
		// Both callbacks point back to this singleton. A later anonymousLogin with a new listener
		// therefore also redirects replies that are still pending from an earlier request.
		guestLoginCallback = new GuestLoginCallback(this);
		anonymousLoginCallback = new AnonymousLoginCallback(this);		
		// get save account
		AccountStore.Account savedAccount = AccountStore.getInstance(context).loadAccount(0);
		// A saved account in slot 0 is logged in with its mixed account and password; without one,
		// a new guest account is requested instead.
		if (savedAccount != null) {
			taskHandle = PayRequests.launchLoginTask(context, savedAccount.getMixedAccount(),
					savedAccount.getPassword(), 0, null, anonymousLoginCallback);
		} else {
			taskHandle = PayRequests.launchGuestAccountTask(context, null, guestLoginCallback);
		}
		
		if (taskHandle != null)
			return new WeltaroSdkTaskObject(taskHandle);
		return null;
	}
	 
	
	/**
	 * mmGetChannelID OEM运营商 在需要的时候请呼叫该接口，获取相应的渠道号
	 * @param context
	 * @return 渠道号
	 */
	public  String mmGetChannelID(Context context)
	{
		// Reads the channel id from DeviceInfo for this context.
		return DeviceInfo.getInstance(context).getChannelId();
	}
	 
}
