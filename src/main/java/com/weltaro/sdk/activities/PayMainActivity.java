/*
 * Runs the payment screen. onCreate reads the product name and amount from the intent extras,
 * wires the layout's buttons and picks which pay panels to show from the payment info held by
 * PaySdkManager. With no logged-in account it first runs a login or guest-account task. The
 * onResult callbacks, or the direct branch when an account exists, then start PayService and
 * either QueryPayTask (when third SDKs are registered) or FeeInfoTask. QueryPayTask hands an order
 * to a matching third SDK, or falls back to the main layout and a balance query. onDestroy cancels
 * the tasks, unregisters the receivers and reports -6 to the caller's listener when no pay result
 * was stored.
 */
package com.weltaro.sdk.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cnzz.mobile.android.sdk.MobileProbe;
import com.weltaro.sdk.api.WeltaroSDK;
import com.weltaro.sdk.h.AccountStore;
import com.weltaro.sdk.h.AccountStore.Account;
import com.weltaro.sdk.log.BaseTask;
import com.weltaro.sdk.log.OrderIdGenerator;
import com.weltaro.sdk.log.ResultDialog;
import com.weltaro.sdk.log.WeltaroLog;
import com.weltaro.sdk.manager.PaySdkManager;
import com.weltaro.sdk.manager.PaySdkManager.PayParams;
import com.weltaro.sdk.manager.PaySdkManager.PayResult;
import com.weltaro.sdk.message.AmountResponse;
import com.weltaro.sdk.message.RegisterResponse;
import com.weltaro.sdk.message.ExtraParams;
import com.weltaro.sdk.message.FeeResponse;
import com.weltaro.sdk.message.LoginResponse;
import com.weltaro.sdk.message.PayApi;
import com.weltaro.sdk.message.PayModelsResponse;
import com.weltaro.sdk.message.GuestAccountResponse;
import com.weltaro.sdk.request.PayRequests;
import com.weltaro.sdk.request.PayRequests.LoginCallback;
import com.weltaro.sdk.request.PayRequests.RegisterCallback;
import com.weltaro.sdk.request.PayRequests.TaskHandle;
import com.weltaro.sdk.request.PayRequests.GuestAccountCallback;
import com.weltaro.sdk.third.ThirdPayOrder;
import com.weltaro.sdk.third.ThirdSDK;

import java.util.List;
import java.util.regex.Pattern;

/**
 * Activity that also serves as the dismiss listener for its result dialogs, as the click handler
 * for its buttons, and as the callback for the login, register and guest-account tasks started
 * through PayRequests.
 */
public class PayMainActivity extends Activity implements DialogInterface.OnDismissListener, View.OnClickListener, LoginCallback, RegisterCallback, GuestAccountCallback {
	
	/**
	 * Minimum number of seconds between fast-pay attempts. FeeInfoTask replaces it with a positive
	 * server value, and because the field is static that value carries over to later instances of
	 * this screen.
	 */
	private static int payIntervalSeconds = 30;  
	Resources resources;
	private List<ThirdSDK> thirdSdkList;
	private ThirdSDK thirdSdk = null;
	private ExtraParams paymentRequest;
	private TextView switchUserButton;
	private ImageButton exitButton;
	private Button fastPayButton;
	private Button morePayButton;
	/**
	 * Holds the two pop-up panels, the pay-way container and the phone-number input.
	 * dispatchTouchEvent and onBackPressed close these panels; mChannelViewCount says how many
	 * slots are filled.
	 */
	private View[] channelViews;
	private View waitingView;
	private View payWayContainer;
	private View phoneNoInputView;
	private TextView waitingText;
	/**
	 * Handle to the running login or guest-account task. Each onResult clears it, and onDestroy
	 * cancels it if it is still set.
	 */
	private TaskHandle loginRequest;
	private PayController payController;
	private boolean hasThirdSdk;
	/**
	 * Tracks whether the main layout is shown, so hideMainLayout and showMainLayout only touch the
	 * view when the state actually changes.
	 */
	private boolean mainLayoutVisible = true;	
	/**
	 * startBalanceQuery launches a new balance task only while this field is null, so only one
	 * such task can be started through that method at a time.
	 */
	BaseTask<String, Long, AmountResponse> balanceQueryTask = null;
	private QueryPayTask queryPayTask;
	/**
	 * Extra tip text delivered by FeeInfoTask and shown in the pay_tip_ex view. Once it is
	 * non-null, the login callbacks and QueryPayTask skip starting another fee query.
	 */
	private String payTipExtra = null;
	/**
	 * Wall-clock time in milliseconds set by saveLastPayTime. The fast-pay button compares the
	 * current time against it to throttle repeated payments.
	 */
	private static long lastPayTime = 0;
	private FeeInfoTask feeInfoTask;
	private BroadcastReceiver switchAccountReceiver = null;
	/**
	 * Sends the names of all registered third SDKs, the amount and a fresh ExtraParams to the
	 * server. It then tries to start the first SDK named in the reply that PaySdkManager can
	 * resolve.
	 */
	private class QueryPayTask extends BaseTask<String, Void, PayModelsResponse> {
			
			// pay model entries have the form "sdkName|thirdNotifyUrl"
			private String firstPart(String entry){
				// Returns the text before the first "|", or the whole entry when there is no
				// separator. For example, "abc|def" gives "abc", "abc" stays "abc", and null stays
				// null.
				String result = entry;
				if(entry != null){
					int sepIndex = entry.indexOf("|");
					if(sepIndex >= 0)
						result = entry.substring(0, sepIndex);
				}
				return result;
			}
			private String secondPart(String entry){
				// Returns the text after the first "|", or null when there is no separator. For
				// example, "abc|def" gives "def" and "abc" gives null.
				String result = null;
				if(entry != null){
					int sepIndex = entry.indexOf("|");
					if(sepIndex >= 0)
						result = entry.substring(sepIndex + 1, entry.length());
				}
				return result;
			}
			@Override
			protected void onPostExecute(PayModelsResponse result) {
				WeltaroLog.logInfo("QueryPaySdk task response");
				// The field is cleared first so that onDestroy does not cancel a task that has
				// already delivered its result.
				queryPayTask = null;
				hideWaiting();
	            super.onPostExecute(result);
	            if (result == null){
	              // A null result comes from a failed request, or from doInBackground when the SDK
	              // list is empty. Since this activity is passed as the dismiss listener, closing
	              // the dialog finishes the screen through onDismiss.
	              ResultDialog.showResultDialog(PayMainActivity.this, 200, null, null, null, "亲，您的网络不给力!", PayMainActivity.this);            	
	            } else {
	            	if (!result.isSuccess()){
	            		// Any unsuccessful reply is reported with the daily-limit message.
	            		// Dismissing this dialog also ends the screen.
	            		ResultDialog.showResultDialog(PayMainActivity.this, 200, null, null, null, 
	            				"亲，您当天支付的金额可能已经超出今日限额，请选择其他额度进行支付。", PayMainActivity.this);
	            	}else{
	            		String[] payModels = result.getPayModels();
	            		if(payModels == null){
	            			payModels = new String[0];
	            		}
	            		String thirdNotifyUrl = null;
	            		// Reset so that only an SDK resolved from this reply can be used, not one
	            		// left over from an earlier run.
	            		thirdSdk = null;
	            		// The loop stops at the first non-empty entry whose name resolves to an
	            		// SDK, so thirdNotifyUrl comes from that same entry. For example,
	            		// ["a|u1","b|u2"] where only "b" resolves gives SDK b and URL u2. When
	            		// nothing resolves, thirdSdk stays null and the URL belongs to the last
	            		// non-empty entry.
	            		for (int i = 0; i < payModels.length; i++) {
	            			if (payModels[i] != null && payModels[i].length() > 0){
	            				String sdkName = firstPart(payModels[i]);
	        					thirdNotifyUrl = secondPart(payModels[i]);
	        					if (payModels[i] != null) {
	        						thirdSdk = PaySdkManager.findThirdSDK(sdkName);
	        					}
	        					if (thirdSdk != null)
	        						break;
	            			}
						}
						// startThirdPay returns false only when no SDK matched. In that case the
						// fee query runs, unless a tip was already loaded.
						if(!startThirdPay(paymentRequest, thirdNotifyUrl) && payTipExtra == null){
							startFeeQuery();
						}
	            	}
	            
	            }
	        }
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
	            // A new ExtraParams with a newly generated order id is built on the UI thread
	            // before doInBackground reads it. Every run of the query therefore carries a new
	            // order id.
	            paymentRequest = new ExtraParams(payController.getGameId(),
	                    payController.getServerId(), payController.getChargeId(), OrderIdGenerator.generateOrderId(PayMainActivity.this),
	                    payController.getProductName(), payController.getCallbackInfo(), payController.getNotifyUrl());
	            // The tag is false, so the exit button and the back key can still close the screen
	            // while this overlay is up.
	            showWaiting(false, "正在登录支付账号...");
	        }

	        @Override
	        protected PayModelsResponse doInBackground(String... params) {
	        	// startQueryPay only runs when hasThirdSdk is true, and in that case the list was
	        	// non-empty in onCreate.
	        	if(thirdSdkList != null && thirdSdkList.size() > 0){
	        		String[] sdkNames = new String[thirdSdkList.size()];
					for(int i = 0; i < thirdSdkList.size(); i++){
						sdkNames[i] = thirdSdkList.get(i).getName();
					}
					return PayApi.CpPayApi.queryPayModels(PayMainActivity.this, sdkNames, productAmount, paymentRequest);
	        	}
	        	return null;
	        }
		}
	private int mChannelViewCount = 0;
	/**
	 * Amount in hundredths of the display unit: 1999 is shown as 19.99 in the price view.
	 */
	private Long productAmount = 0L;
	/**
	 * Fetches fee information for productAmount. It uses the reply to set the extra tip, the
	 * throttle interval and, for one result code, the state of the fast-pay button.
	 */
	private class FeeInfoTask extends BaseTask<Void, Void, FeeResponse> {
		
		private Context context = null;

		@Override
		protected void onPostExecute(FeeResponse result) {
			hideWaiting();
			feeInfoTask = null;
			// The balance query is started before the early return, so it runs even when the fee
			// reply is null or has no tip.
			startBalanceQuery();
			if (result == null || result.getPayTip() == null || result.getPayTip().length() <=0)
				return;
			if (fastPayButton != null) {
				// On the NO_WAP_BASE result code, fast pay is disabled and grayed, and the
				// more-pay button gets the highlighted style instead. Colors and drawables are
				// resolved by name through getIdentifier against packageName.
				if (result.getHeaderResponse() != null && "NO_WAP_BASE".equals(result.getHeaderResponse().getResultCode())) {
					fastPayButton.setEnabled(false);
					fastPayButton.setTextColor(getResources().getColor(
							resources.getIdentifier("com_weltaro_sdk_color_button_darkness_text", "color", packageName)));
					fastPayButton.setBackgroundColor(getResources().getColor(
							resources.getIdentifier("com_weltaro_sdk_color_button_gray", "color", packageName)));
					if (morePayButton != null) {
						morePayButton.setBackgroundResource(resources.getIdentifier("com_weltaro_sdk_pay_green_btn_selector", 
								"drawable",packageName));
						morePayButton.setTextColor(
								getResources().getColor(
										resources.getIdentifier("com_weltaro_sdk_color_button_highlight_text", "color", packageName)));
					}
				}
			}
			payTipExtra = result.getPayTip();
			int payInterval = result.getPayInterval();
			// Only a positive interval replaces the static value. Zero or a negative value keeps
			// the previous one, which is 30 unless an earlier reply changed it.
			if(payInterval > 0){
				payIntervalSeconds = payInterval;
			}
			refreshPayTip();
		}

		@Override
		protected void onPreExecute() {
			context = PayMainActivity.this;
			showWaiting(true, "获取资费信息...");
		}

		@Override
		protected FeeResponse doInBackground(Void... params) {
			FeeResponse result = null;
			int i = 0;
	        // Makes at most two attempts and stops at the first non-null reply. If both attempts
	        // fail, it returns null.
	        while (i < 2) {
	        	result = PayApi.CpPayApi.queryFeeInfo(context, productAmount);
	            if (result != null)
	            	break;
	            i++;
	        } 
	        return result;

		}
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		resources = getResources();
		// These two fields are set first because every layout, view and resource lookup in this
		// class goes through resources.getIdentifier with packageName.
		packageName = getPackageName();
		thirdSdkList = PaySdkManager.getThirdSDKs() ;
		payController = new PayController(this);
		// The controller's receiver is registered here and freed through payController.release()
		// in onDestroy.
		payController.registerSentReceiver();
		setContentView(resources.getIdentifier("com_weltaro_sdk_pay_main", "layout", packageName));
		payController.setListener(new ActivityCallbackAdapter(this));
		Bundle bundle = getIntent().getExtras();
		// The intent flag is only consulted when PaySdkManager holds no payment info (the else-if
		// branch below).
		boolean hidePayWay = bundle.getBoolean("com.weltaro.sdk.action.spPaySupported");
		String productName = bundle.getString("com.weltaro.sdk.action.productName");
		productAmount = bundle.getLong("com.weltaro.sdk.action.productAmount");
		if (productAmount == null) {
			productAmount = 0L;
		}
		
		MobileProbe.onEvent(PayMainActivity.this, "pay(" + productAmount + ")", 1l);
		
		switchUserButton = (TextView) findViewById(resources.getIdentifier("com_weltaro_sdk_switch_user_btn", "id", packageName)) ;
		waitingView = findViewById(resources.getIdentifier("com_weltaro_sdk_waiting_view", "id", packageName));
		waitingText = (TextView) findViewById(resources.getIdentifier("com_weltaro_sdk_waiting_text", "id", packageName));
		payWayContainer = findViewById(resources.getIdentifier("com_weltaro_sdk_pay_way_container", "id", packageName));
		phoneNoInputView = findViewById(resources.getIdentifier("com_weltaro_sdk_pay_input_phoneno", "id", packageName));
		
		// Has exactly two slots, filled here in order: the pay-way container, then the
		// phone-number input.
		channelViews = new View[2];
		channelViews[mChannelViewCount ++] = payWayContainer;
		channelViews[mChannelViewCount ++] = phoneNoInputView;
		exitButton = (ImageButton) findViewById(resources.getIdentifier("com_weltaro_sdk_btn_exit", "id", packageName));
		exitButton.setOnClickListener(this);
		fastPayButton = (Button) findViewById(resources.getIdentifier("com_weltaro_sdk_fast_pay_btn", "id", packageName));
		fastPayButton.setOnClickListener(this);
		
		// Each pay option has two buttons, a plain one and a "1" variant. Both get this activity
		// as listener, and onClick treats each pair the same way.
		int[] includeIds = {
			resources.getIdentifier("com_weltaro_sdk_pay_by_zfb", "id", packageName),
			resources.getIdentifier("com_weltaro_sdk_pay_by_zfb1", "id", packageName),
			resources.getIdentifier("com_weltaro_sdk_pay_by_cft", "id", packageName),
			resources.getIdentifier("com_weltaro_sdk_pay_by_cft1", "id", packageName),
			resources.getIdentifier("com_weltaro_sdk_pay_by_czk", "id", packageName),
			resources.getIdentifier("com_weltaro_sdk_pay_by_czk1", "id", packageName),
			resources.getIdentifier("com_weltaro_sdk_pay_by_ye", "id", packageName),
			resources.getIdentifier("com_weltaro_sdk_pay_by_ye1", "id", packageName),
		};
		for (int id : includeIds) {
			ImageButton btn = (ImageButton) findViewById(id);
			if (btn != null) {
				btn.setOnClickListener(this);
			}
		}
		Button phoneNoConfirm = (Button) findViewById(resources.getIdentifier("com_weltaro_sdk_pay_phoneno_confirm", "id", packageName));
		if (phoneNoConfirm != null) {
			phoneNoConfirm.setOnClickListener(this);
			phoneNoConfirm.setTag(null);
		}
		View paywaysView = findViewById(resources.getIdentifier("com_weltaro_sdk_pay_ways", "id", packageName));
		View fastpayView = findViewById(resources.getIdentifier("com_weltaro_sdk_fast_pay_ly", "id", packageName));
		PayParams payParams = PaySdkManager.getInstance().getPayParams();
		WeltaroSDK.WeltaroSdkPaymentInfo pi = null;
		if (payParams != null) {
			pi = payParams.getPaymentInfo();
		}
		// The caller's payment info decides the panels. Without channel 1, the pay-ways list
		// replaces fast pay. Each missing channel 2, 4 or 8 hides its button pair. When only one
		// of channels 2, 4 or 8 is supported, the "ye" pair is hidden as well.
		if (pi != null) {
			if (pi.isSupportChannel(1) == false) {
				fastpayView.setVisibility(View.GONE);
				paywaysView.setVisibility(View.VISIBLE);
			} else {
				paywaysView.setVisibility(View.GONE);
				fastpayView.setVisibility(View.VISIBLE);
			}
			if (pi.isSupportChannel(2) == false) {
				hideChannelButton(resources.getIdentifier("com_weltaro_sdk_pay_by_zfb", "id", packageName));
				hideChannelButton(resources.getIdentifier("com_weltaro_sdk_pay_by_zfb1", "id", packageName));
			}
			if (pi.isSupportChannel(4) == false) {
				hideChannelButton(resources.getIdentifier("com_weltaro_sdk_pay_by_cft", "id", packageName));
				hideChannelButton(resources.getIdentifier("com_weltaro_sdk_pay_by_cft1", "id", packageName));
			}
			if (pi.isSupportChannel(8) == false) {
				hideChannelButton(resources.getIdentifier("com_weltaro_sdk_pay_by_czk", "id", packageName));
				hideChannelButton(resources.getIdentifier("com_weltaro_sdk_pay_by_czk1", "id", packageName));
			}
			if (pi.isOnlySupportChannel(2) || pi.isOnlySupportChannel(4) || pi.isOnlySupportChannel(8)) {
				hideChannelButton(resources.getIdentifier("com_weltaro_sdk_pay_by_ye", "id", packageName));
				hideChannelButton(resources.getIdentifier("com_weltaro_sdk_pay_by_ye1", "id", packageName));
			}
		} else if (hidePayWay) {
			paywaysView.setVisibility(View.GONE);
			fastpayView.setVisibility(View.VISIBLE);
		} else {
			paywaysView.setVisibility(View.VISIBLE);
			fastpayView.setVisibility(View.GONE);
		}
		
		morePayButton = (Button)findViewById(resources.getIdentifier("com_weltaro_sdk_more_pay_btn", "id", packageName));
		morePayButton.setOnClickListener(this);
		
		refreshPayTip();
		refreshUserInfo();
		
		TextView productNameView = (TextView)findViewById(resources.getIdentifier("com_weltaro_sdk_tv_pay_name", "id", packageName));
		productNameView.setText(productName);
		
		TextView priceView = (TextView)findViewById(resources.getIdentifier("com_weltaro_sdk_tv_price", "id", packageName));
		// Splits the amount into whole units and hundredths: 1999 gives "19.99" and 5 gives
		// "0.05".
		priceView.setText(String.format("%d.%02d", productAmount/100, productAmount%100));
		switchUserButton.setOnClickListener(new PayMainLoginClickListener(this));
		
		// Both receivers registered here are unregistered in onDestroy.
		switchAccountReceiver = new SwitchAccountReceiver();
        IntentFilter intentFilter = new IntentFilter("com.weltaro.sdk.intent.action.SWITCH_ACCOUNT");
        registerReceiver(switchAccountReceiver, intentFilter);
		connectivityReceiver = new ConnectivityChangeReceiver();
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(connectivityReceiver, mFilter);
		MobileProbe.onCreate(PayMainActivity.this);
		if(thirdSdkList == null || thirdSdkList.size() <=0){
			thirdSdk = null;
		}
		// With third SDKs present, the main layout starts hidden. startThirdPay shows it again
		// only when the server reply matches no SDK.
		if(thirdSdkList != null && thirdSdkList.size() > 0){
			hasThirdSdk = true;
			if(hasThirdSdk){
				hideMainLayout();
			}
		}
		
        // With no logged-in account, log in first. A stored account is tried with its credentials,
        // otherwise the wap task is used. The onResult callbacks continue the flow.
        if (PaySdkManager.getInstance().getCurrentAccount() == null) {
        	AccountStore store = AccountStore.getInstance(this);
        	Account account = store.loadCurrentAccount();
        	showWaiting(false, "正在登录支付账号...");
        	if( account != null){
        		loginRequest = PayRequests.launchLoginTask(this, account.getMixedAccount(), account.getPassword(), account.getAccountType(), account, this);
        	}else{
        		loginRequest = PayRequests.launchGuestAccountTask(this, null, this);
        	}
        
        } else {
        	// An account is already logged in, so the flow skips login and continues the same way
        	// a successful onResult does.
        	if (switchUserButton != null) {
				if (isSwitchAccountVisible()) {
					switchUserButton.setVisibility(View.VISIBLE);
				} else {
					switchUserButton.setVisibility(View.GONE);
				}
			}
        	
            startPayService();
            if (hasThirdSdk)
            	startQueryPay();
            else if (payTipExtra == null)
                startFeeQuery();
        }
	}

	/**
	 * Updates two tip views: one from the caller's payment info and one from payTipExtra. Each
	 * view is hidden when its text is null or empty, and a view missing from the layout is
	 * skipped.
	 */
	private void refreshPayTip() {
		TextView payTipView = (TextView)findViewById(resources.getIdentifier("com_weltaro_sdk_pay_tip", "id", packageName));
		if (payTipView != null) {
			WeltaroSDK.WeltaroSdkPaymentInfo pi = null;
			PayParams payParams = PaySdkManager.getInstance().getPayParams();
			if (payParams != null) {
				pi = payParams.getPaymentInfo();
			}
			if (pi != null) {
				String payTip = pi.getPayTip();
				if (payTip != null && payTip.length() > 0) {
					payTipView.setVisibility(View.VISIBLE);
					payTipView.setText(payTip);
				} else {
					payTipView.setVisibility(View.GONE);
				}
			} else {
				payTipView.setVisibility(View.GONE);
			}
		}
		TextView payTipExtraView = (TextView)findViewById(resources.getIdentifier("com_weltaro_sdk_pay_tip_ex", "id", packageName));
		if (payTipExtraView != null) {
			if (payTipExtra != null && payTipExtra.length() > 0) {
				payTipExtraView.setVisibility(View.VISIBLE);
				payTipExtraView.setText(payTipExtra);
			} else {
				payTipExtraView.setVisibility(View.GONE);
			}
		}
	}

	private void hideChannelButton(int id) {
		ImageButton btn = (ImageButton) findViewById(id);
		if (btn != null) {
			btn.setVisibility(View.GONE);
		}
	}
    
	
    /**
     * Returns false only when no SDK was chosen; in that case it shows the main layout and queries
     * the balance. For an amount the SDK rejects, it shows a dialog whose dismissal finishes the
     * screen and still returns true. Otherwise it builds a ThirdPayOrder from the request and
     * productAmount and passes it to PayController.
     */
    private boolean startThirdPay(ExtraParams paymentRequest, String thirdNotifyUrl) {
		boolean retValue = true;
    	if(thirdSdk == null){
    		showMainLayout();
    		retValue = false;
    		startBalanceQuery();
    	}else if(!thirdSdk.supportFeePoint(productAmount)){
			ResultDialog.showResultDialog(this, 1, null, null, null, "不支持此扣费金额，请尝试其他计费金额!", this);  		
    	} else {
    		hideMainLayout();
    		ThirdPayOrder thirdPayOrder = new ThirdPayOrder();
    		thirdPayOrder.setOrderID(paymentRequest.getOrderID());
    		thirdPayOrder.setGameID(paymentRequest.getGameID());
    		thirdPayOrder.setPayAmount(productAmount);
    		thirdPayOrder.setPayUrl(paymentRequest.getPayUrl());
    		thirdPayOrder.setCallbackInfo(paymentRequest.getCallbackInfo());
    		thirdPayOrder.setThirdNotifyUrl(thirdNotifyUrl);
       		payController.startThirdPay(thirdSdk, thirdPayOrder);
    	}
    	return retValue;
	}
    
    
    /**
     * Guarded by hasThirdSdk, so nothing is started when no third SDKs were registered.
     */
    private void startQueryPay() {
    	if(hasThirdSdk){
    		queryPayTask = new QueryPayTask();
    		queryPayTask.execute(new String[0]);
    	}
    }

	/**
	 * The main layout is looked up by name each time. If the view is missing, only the flag
	 * changes.
	 */
	private void hideMainLayout() {
		if(mainLayoutVisible){
			RelativeLayout mainLayout = (RelativeLayout) findViewById(resources.getIdentifier("com_weltaro_sdk_main_1", "id", packageName));
			if (mainLayout != null) {
				mainLayout.setVisibility(View.GONE);
			}
			mainLayoutVisible = false;
		}
	}

	private void showMainLayout() {
		if(!mainLayoutVisible){
			RelativeLayout mainLayout = (RelativeLayout) findViewById(resources.getIdentifier("com_weltaro_sdk_main_1", "id", packageName));
			if (mainLayout != null) {
				mainLayout.setVisibility(View.VISIBLE);
			}
			mainLayoutVisible = true;
		}
	}
	
	/**
	 * Sends PayService the "com.weltaro.sdk.Start" action after each successful login and when an
	 * account already exists.
	 */
	private void startPayService()
    {
        Intent intent = new Intent(this, PayService.class);
        intent.setAction("com.weltaro.sdk.Start");
        startService(intent);
    }

	/**
	 * On success, refreshes the user info and continues to the SDK or fee query. On WRONG_USER or
	 * WRONG_PASSWORD, removes the stored account of that type and retries: for type 1 it tries the
	 * stored type-0 account, otherwise it falls back to a guest account. A null or other failed
	 * response shows a dialog that finishes the screen when dismissed.
	 */
	@Override
	public void onResult(LoginResponse response, Object data) {
		loginRequest = null;
        hideWaiting();
        if (response == null)
        {
            ResultDialog.showResultDialog(this, 200, null, null, null, "亲，您当前网络不给力!", this);
        } else if (response.isSuccess())
        {
        	refreshUserInfo();
            startPayService();
            if (hasThirdSdk)
    			startQueryPay();
    		else if(payTipExtra == null)
                startFeeQuery();
        } else if (response.getHeaderResponse().getResultCode().equals("WRONG_USER") ||
                response.getHeaderResponse().getResultCode().equals("WRONG_PASSWORD")) {
        	// The cast relies on the Account being passed as data to launchLoginTask, as both
        	// calls in this class do.
        	Account acc = (Account)data;
        	AccountStore.getInstance(this).removeAccount(acc.getAccountType());
        	showWaiting(false, "正在处理中...");
    		if (acc.getAccountType() == 1) {
    			Account nxtAcc = AccountStore.getInstance(this).loadAccount(0);
    			if (nxtAcc != null) {
    				loginRequest = PayRequests.launchLoginTask(this, nxtAcc.getMixedAccount(), nxtAcc.getPassword(), nxtAcc.getAccountType(), nxtAcc, this);
    			} else {
    				loginRequest = PayRequests.launchGuestAccountTask(this, null, this);
    			}
    		} else {
    			loginRequest = PayRequests.launchGuestAccountTask(this, null, this);
    		}
        } else {
            ResultDialog.showResultDialog(this, 200, null, null, null, "网络错误!", this);
        }
	}

	/**
	 * Guest-account result: on success it continues the same way as a successful login; a null or
	 * failed response shows the network dialog.
	 */
	@Override
	public void onResult(GuestAccountResponse response, Object data) {
		loginRequest = null;
        hideWaiting();
        if (response != null && response.isSuccess()) {
        	refreshUserInfo();
            startPayService();
            if (hasThirdSdk)
    			startQueryPay();
    		else if(payTipExtra == null)
                startFeeQuery();
        } else {
            ResultDialog.showResultDialog(this, 200, null, null, null, "亲，您当前网络不给力!", this);
        }
	}

	/**
	 * Register result, handled the same way as the guest-account result.
	 */
	@Override
	public void onResult(RegisterResponse response, Object data) {
		loginRequest = null;
        hideWaiting();
        if (response != null && response.isSuccess()) {
        	refreshUserInfo();
            startPayService();
            if (hasThirdSdk)
    			startQueryPay();
    		else if (payTipExtra == null)
                startFeeQuery();
        } else {
            ResultDialog.showResultDialog(this, 200, null, null, null, "亲，您当前网络不给力!", this);
        }
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		WeltaroLog.logInfo("onActivityResult. requestCode=" + requestCode + " resultCode=" + resultCode);
		switch (requestCode) {
		case 101:
			if (resultCode == RESULT_OK) {
				WeltaroLog.logInfo("charge RESULT_OK");
				
				
			} else {
				WeltaroLog.logInfo("charge RESULT_ERROR");
				
		    }
			
			break;
			
		case 100:
			if (resultCode == RESULT_OK) {
				
				// finish only schedules destruction. Because a PayResult is stored by then,
				// onDestroy's null check does not send the cancel code after this callback.
				finish();
				PayParams payParams = PaySdkManager.getInstance().getPayParams();
				PayResult payResult = PaySdkManager.getInstance().getPayResult();
				
				if (payParams != null && payResult != null) {
					if (payParams.getListener() != null) {
						WeltaroSDK.IWeltaroSdkAPIResultListener<WeltaroSDK.WeltaroSdkPayOrderInfo> callback = payParams.getListener();
						WeltaroLog.logProto("pay onActivityResult Callback, resultCode = " + payResult.getCode() +
								" orderNo = " + payResult.getOrder().getOrderNo() + " payAmount = " + payResult.getOrder().getPayAmount());
						callback.onSdkResult( payResult.getCode(), payResult.getOrder());
					}
				}
				
			} else {
				WeltaroLog.logInfo("pay RESULT_ERROR");
		    }
			break;
			
		default:
			break;
		}
		
		
	}
	
	/**
	 * Integer division by 10 drops the last digit of the stored balance, so 1234 is shown as 123.
	 * Without an account, both fields show "--". If either view is missing, nothing is updated,
	 * including the switch button.
	 */
	final void refreshUserInfo() {
        Account account = PaySdkManager.getInstance().getCurrentAccount();
        TextView userView = (TextView) findViewById(resources.getIdentifier("com_weltaro_sdk_tv_username", "id", packageName));
        TextView balanceView = (TextView) findViewById(resources.getIdentifier("com_weltaro_sdk_tv_balance", "id", packageName));
        if (userView != null && balanceView != null) {
        	if (account == null) {
        		userView.setText("--");
         		balanceView.setText("--" + getString(resources.getIdentifier("com_weltaro_sdk_str_pay_unit", "string", packageName)));
         	} else {
         		long displayBalance = account.getBalance() / 10;
         		userView.setText(account.getMixedAccount());
         		balanceView.setText(displayBalance + " " + getString(resources.getIdentifier("com_weltaro_sdk_str_pay_unit", "string", packageName)));
           	}
            
            // With an account, the switch button is made visible only when the metadata flag is
            // set; otherwise its current visibility is left unchanged.
            if (PaySdkManager.getInstance().getCurrentAccount() == null) {
				switchUserButton.setVisibility(View.GONE);
			} else {
				if (isSwitchAccountVisible()) {
					switchUserButton.setVisibility(View.VISIBLE);
				}
			}
        }
    }

	@Override
	public void onDismiss(DialogInterface dialog) {
		finish();
	}
	
	/**
	 * Static, so the next fast-pay throttle check sees this time from any instance.
	 */
	public static void saveLastPayTime(){
		WeltaroLog.logInfo("saveLastPayTime");
		lastPayTime = System.currentTimeMillis();
	}
	@Override
	public void onClick(View view) {
		int id = view.getId();
		// While the waiting overlay is up, exit finishes the screen only if the overlay was shown
		// as not cancelable (or has no tag). Otherwise it always finishes.
		if (id == resources.getIdentifier("com_weltaro_sdk_btn_exit", "id", packageName)) {
			if (waitingView.getVisibility() == View.VISIBLE) {
				Boolean cancelable = (Boolean) waitingView.getTag();
				if (cancelable == null || cancelable.booleanValue() == false) {
					finish();
				}
			} else {
				finish();
			}
		} else if (id == resources.getIdentifier("com_weltaro_sdk_more_pay_btn", "id", packageName)) {
			if (payWayContainer.getVisibility() != View.VISIBLE) {
				payWayContainer.setVisibility(View.VISIBLE);
			}
		} else if (id == resources.getIdentifier("com_weltaro_sdk_fast_pay_btn", "id", packageName)){
			// lastPayTime is static, so the throttle spans every instance of this screen. abs()
			// keeps the gap positive if the clock moves backwards. Example: a pay 12 s ago with a
			// 30 s interval gives secondsSinceLastPay 12, so the dialog says to wait 18 more seconds.
			long secondsSinceLastPay = Math.abs(System.currentTimeMillis() - lastPayTime) / 1000;
			if(secondsSinceLastPay < payIntervalSeconds){
				ResultDialog.showResultDialog(this, 200, null, null, null, "亲，您支付的太频繁啦，请"
						+ (payIntervalSeconds - secondsSinceLastPay) + "秒之后再尝试～", null);
			}else{
				payController.setChargeType(0);
	            payController.startPay();
			}
		} else if (id == resources.getIdentifier("com_weltaro_sdk_pay_by_zfb", "id", packageName)
				|| id ==  resources.getIdentifier("com_weltaro_sdk_pay_by_zfb1", "id", packageName)) {
			// Each pay-option pair hides the pay-way container, sets charge type 0, then calls its
			// own PayController method.
			payWayContainer.setVisibility(View.GONE);
			payController.setChargeType(0);
            payController.payWithAlipay();
		} else if (id == resources.getIdentifier("com_weltaro_sdk_pay_by_cft", "id", packageName)
				|| id == resources.getIdentifier("com_weltaro_sdk_pay_by_cft1", "id", packageName)) {
			payWayContainer.setVisibility(View.GONE);
			payController.setChargeType(0);
            payController.payWithTenpay();
		} else if (id == resources.getIdentifier("com_weltaro_sdk_pay_by_czk", "id", packageName)
				|| id == resources.getIdentifier("com_weltaro_sdk_pay_by_czk1", "id", packageName)) {
			payWayContainer.setVisibility(View.GONE);
			payController.setChargeType(0);
            payController.openCardPayment(null);
		} else if (id == resources.getIdentifier("com_weltaro_sdk_pay_by_ye", "id", packageName)
				|| id == resources.getIdentifier("com_weltaro_sdk_pay_by_ye1", "id", packageName)) {
			payWayContainer.setVisibility(View.GONE);
			payController.setChargeType(0);
            payController.payWithBalance();
		} else if (id == resources.getIdentifier("com_weltaro_sdk_pay_phoneno_confirm", "id", packageName)) {
			// The tag holds the callback set by showPhoneNoInput. onCreate sets it to null, so
			// clicks before then are ignored.
			StringCallback cb = (StringCallback) view.getTag();
			if (cb != null) {
				EditText et = (EditText) findViewById(resources.getIdentifier("com_weltaro_sdk_pay_phoneno_edittext", "id", packageName));
				if (et != null) {
					String phoneNo = et.getText().toString();
					// The number must be non-empty, exactly 11 characters long and start with 13,
					// 14, 15 or 18; each failure shows its own toast. Only a number that passes
					// every check reaches the callback.
					if (phoneNo.length() == 0) {
						Toast.makeText(this, "手机号码不能为空", Toast.LENGTH_SHORT).show();
					} else if (phoneNo.length() != 11) {
						Toast.makeText(this, "手机号码位数有误，请输入11位手机号码!", Toast.LENGTH_SHORT).show();
					} else if (!(phoneNo.startsWith("13") || phoneNo.startsWith("14") || phoneNo.startsWith("15") || phoneNo.startsWith("18"))) {
						Toast.makeText(this, "您输入的手机号格式有误，请重新输入", Toast.LENGTH_SHORT).show();
					} else {
						cb.onResult(phoneNo);
					}
				}
			}
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// While the waiting overlay is visible, every touch is swallowed. On ACTION_DOWN outside a
		// visible panel, that panel is hidden and the touch consumed. For example, a panel at
		// (0,400) sized 720x600 is closed by a touch at y=300, since 300 is less than 400.
		if(waitingView != null && waitingView.getVisibility() == View.VISIBLE) {
			return true;
		} else {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				for (int i = 0; i < mChannelViewCount; i++) {
					View v = channelViews[i];
					if (v.getVisibility() == View.VISIBLE) {
						int[] location = new int[2];
				        v.getLocationInWindow(location);//获取在当前窗口内的绝对坐标 
						int vw = v.getWidth();
						int vh = v.getHeight();
						
						int x = (int)event.getX();
						int y = (int)event.getY();
						
						if (x < location[0] || x >= (vw + location[0]) || (y < location[1] || y >= (location[1] + vh))) {
							v.setVisibility(View.GONE);
							return true;
						}
					}
				}
			}
			return super.dispatchTouchEvent(event);
		}
	}
	
	/**
	 * The tag stores the cancelable flag, which onClick and onBackPressed read later. A missing
	 * waiting view makes this a no-op.
	 */
	public void showWaiting(boolean cancelable, String text) {
		if (waitingView != null) {
			waitingView.setVisibility(View.VISIBLE);
			waitingView.setTag(cancelable);
			waitingText.setText(text);
		}
	}
	
	public void hideWaiting() {
		if (waitingView != null) {
			waitingView.setVisibility(View.GONE);
		}
	}
	
	public void showPayWayContainer() {
		if (payWayContainer != null) {
			payWayContainer.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Only acts while the input is hidden. A second call while it is visible keeps the earlier
	 * tip, number and callback.
	 */
	public void showPhoneNoInput(String tip, String defPhone, StringCallback callback) {
		
		if (phoneNoInputView.getVisibility() != View.VISIBLE) {
			phoneNoInputView.setVisibility(View.VISIBLE);
			
			TextView tipText = (TextView) findViewById(resources.getIdentifier("com_weltaro_sdk_pay_input_tip", "id", packageName));
			if (tipText != null) {
				tipText.setText(tip);
			}
			if (defPhone != null) {
				EditText et = (EditText) findViewById(resources.getIdentifier("com_weltaro_sdk_pay_phoneno_edittext", "id", packageName));
				if (et != null) {
					et.setText(defPhone);
				}
			}
			Button phoneNoConfirm = (Button) findViewById(resources.getIdentifier("com_weltaro_sdk_pay_phoneno_confirm", "id", packageName));
			phoneNoConfirm.setTag(callback);
			
		}
	}
	
	public void hidePhoneNoInput() {
		if (phoneNoInputView.getVisibility() == View.VISIBLE) {
			phoneNoInputView.setVisibility(View.GONE);
		}
	}

	/**
	 * When a connected network's extra info contains "cmwap" (case-insensitive), dismisses
	 * cmwapDialog if one is set.
	 */
	public class ConnectivityChangeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				NetworkInfo networkInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
				if (networkInfo != null && networkInfo.isConnected()
						&& networkInfo.getExtraInfo() != null 
						&& Pattern.compile("cmwap", Pattern.CASE_INSENSITIVE).matcher(networkInfo.getExtraInfo()).find()) {
					if(cmwapDialog != null) {
						cmwapDialog.dismiss();
						cmwapDialog = null;
					}
				}
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		MobileProbe.onExit(PayMainActivity.this);
		if (balanceQueryTask != null) {
			balanceQueryTask.cancel(true);
			balanceQueryTask = null;
		}
		if(queryPayTask != null){
			queryPayTask.cancel(true);
			queryPayTask = null;
		}
		if(feeInfoTask != null) {
			feeInfoTask.cancel(true);
			feeInfoTask = null;
		}
		if (connectivityReceiver != null) {
			unregisterReceiver(connectivityReceiver);
		}
		if (payController != null) {
			payController.release();
		}
		if (loginRequest != null) {
			loginRequest.cancel();
			loginRequest = null;
		}
		if (switchAccountReceiver != null) {
			unregisterReceiver(switchAccountReceiver);
			switchAccountReceiver = null;
		}
        WeltaroLog.logInfo("PayMainActivity onDestroy()");
        PayParams payParams = PaySdkManager.getInstance().getPayParams();
        PayResult result = PaySdkManager.getInstance().getPayResult();
        // When no PayResult was stored, the listener receives -6 with a null order, which the log
        // records as a cancel.
        if (payParams != null && payParams.getListener() != null) {
        	if (result == null) {
        		WeltaroLog.logInfo("notify caller pay canceled!");
        		payParams.getListener().onSdkResult(-6, null);
        	}
        }
        
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
		MobileProbe.onPause(PayMainActivity.this);
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		MobileProbe.onResume(PayMainActivity.this);
		super.onResume();
	}
	
	@Override
	public void onBackPressed() {
		if (channelViews == null) {
			return;
		}
		boolean showing = false;
		for (View v : channelViews) {
			if (v != null && v.getVisibility() == View.VISIBLE) {
				showing = true;
				v.setVisibility(View.GONE);
			}
		}
		if (!showing) {
			if (waitingView != null && waitingView.getVisibility() == View.VISIBLE) {
				Boolean cancelable = (Boolean) waitingView.getTag();
				if (cancelable != null && cancelable.booleanValue() == true) {
					showing = true;
				}
			}
		}
		if (!showing) {
			super.onBackPressed();
		}
	}
	private BroadcastReceiver connectivityReceiver = null;
	private AlertDialog cmwapDialog = null;
	String packageName;

	/**
	 * Passes a single empty string to the task. A call while the field is still set does nothing.
	 */
	private void startBalanceQuery() {
		if (balanceQueryTask == null) {
			balanceQueryTask = new GetBalanceTask(this);
			WeltaroLog.logInfo("mQueryBalanceTask.execute()");
			balanceQueryTask.execute(new String[]{""});
		}
	}
	
	/**
	 * Reads the boolean metadata "switch_account_visible" from this package's manifest. It returns
	 * false when the key, the metadata or the package lookup is missing.
	 */
	private boolean isSwitchAccountVisible() {

		boolean visible = false;

		try {

			ApplicationInfo appInfo = null;
			PackageManager pkgManager = getPackageManager();

			appInfo = pkgManager.getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
			visible = appInfo.metaData != null && appInfo.metaData.getBoolean("switch_account_visible", false);

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		WeltaroLog.logInfo("isSwitchAccountVisible= " + visible);

		return visible;

	}
	/**
	 * Only one fee task at a time; feeInfoTask is cleared in its onPostExecute and in onDestroy.
	 */
	private void startFeeQuery() {
        if (feeInfoTask == null) {
        	feeInfoTask = new FeeInfoTask();
        	feeInfoTask.execute(new Void[0]);
        }
    }
	
	/**
	 * On the switch-account broadcast, refreshes the shown account and starts a balance query if
	 * none is pending.
	 */
	private class SwitchAccountReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.weltaro.sdk.intent.action.SWITCH_ACCOUNT")) {
				refreshUserInfo();
				startBalanceQuery();
			}
		}
    }
}
