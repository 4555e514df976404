/*
 * Holds process-wide payment state in one lazily created instance: the session settings, the
 * logged-in account, the parameters of the payment in progress and its result. It also keeps a
 * static registry of third-party payment SDKs that are looked up by name. Callers store values
 * with the setters and read them back later, so readers such as getProductName and updateBalance
 * see nothing until the matching setter has run.
 */
package com.weltaro.sdk.manager;

import android.content.Context;

import com.weltaro.sdk.h.AccountStore;
import com.weltaro.sdk.api.WeltaroSDK.IWeltaroSdkAPIResultListener;
import com.weltaro.sdk.api.WeltaroSDK.WeltaroSdkPayOrderInfo;
import com.weltaro.sdk.api.WeltaroSDK.WeltaroSdkPaymentInfo;
import com.weltaro.sdk.third.ThirdSDK;

import java.util.ArrayList;
import java.util.List;

/**
 * 用于SDK全局管理
 *
 */
public class PaySdkManager {

	public static class PayParams {
		private Context context;
		private WeltaroSdkPaymentInfo paymentInfo;
		private IWeltaroSdkAPIResultListener<WeltaroSdkPayOrderInfo> listener;

		public PayParams(Context context, WeltaroSdkPaymentInfo paymentInfo,
				IWeltaroSdkAPIResultListener<WeltaroSdkPayOrderInfo> listener) {
			super();
			this.context = context;
			this.paymentInfo = paymentInfo;
			this.listener = listener;
		}

		public WeltaroSdkPaymentInfo getPaymentInfo() {
			return paymentInfo;
		}

		public IWeltaroSdkAPIResultListener<WeltaroSdkPayOrderInfo> getListener() {
			return listener;
		}

		public void setListener(IWeltaroSdkAPIResultListener<WeltaroSdkPayOrderInfo> listener) {
			this.listener = listener;
		}

	}

	/**
	 * Declared as a non-static inner class, so creating one needs an existing manager, as in
	 * getInstance().new PayResult(code, order).
	 */
	public class PayResult {

		private int code;
		private WeltaroSdkPayOrderInfo order;

		public PayResult(int code, WeltaroSdkPayOrderInfo order) {
			super();
			this.code = code;
			this.order = order;
		}

		public int getCode() {
			return code;
		}

		public WeltaroSdkPayOrderInfo getOrder() {
			return order;
		}

	}

	public static class SessionInfo {

		private String gameId;
		private boolean logEnabled = false;
		private boolean testMode = false;
		private boolean usePlatformThirdService = false;

		public SessionInfo(String gameId, boolean logEnabled, boolean testMode,
				boolean usePlatformThirdService) {
			super();
			this.gameId = gameId;
			this.logEnabled = logEnabled;
			this.testMode = testMode;
			this.usePlatformThirdService = usePlatformThirdService;
		}

		public String getGameId() {
			return gameId;
		}

		/**
		 * Reports only the usePlatformThirdService flag, not the log or test flags.
		 */
		public boolean isEnabled() {
			return usePlatformThirdService;
		}

	}

	private static PaySdkManager instance;

	private SessionInfo session;

	private AccountStore.Account currentAccount;

	private PayParams payParams;
	private PayResult payResult;

	private static ArrayList<ThirdSDK> thirdSdks = null;

	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 */
	public static PaySdkManager getInstance() {
		if (instance == null) {
			instance = new PaySdkManager();
		}
		return instance;
	}

	/**
	 * 注册三方支付SDK
	 */
	public static boolean registerThirdSDK(ThirdSDK thirdSdk) {
		boolean registered = false;

		// The list is created on the first registration attempt, so getThirdSDKs returns null
		// until this method has been called once.
		if (thirdSdks == null) {
			thirdSdks = new ArrayList<ThirdSDK>();
		}

		// Rejects a null SDK, an SDK with a null name, and an object already in the list by
		// equals. The loop then rejects any SDK whose name matches a registered one, so
		// registering a second SDK named "A" after one named "A" returns false and leaves the list
		// unchanged.
		if (thirdSdk != null && thirdSdk.getName() != null
				&& !thirdSdks.contains(thirdSdk)) {
			registered = true;

			if (thirdSdks.size() > 0) {
				for (ThirdSDK registeredSdk : thirdSdks) {
					if (registeredSdk.getName().equals(thirdSdk.getName())) {
						registered = false;
						break;
					}
				}
			}

			if (registered) {
				registered = thirdSdks.add(thirdSdk);
			}

		}

		return registered;
	}

	public static List<ThirdSDK> getThirdSDKs() {
		return thirdSdks;
	}

	/**
	 * Returns the first registered SDK whose name equals the argument, or null when the name is
	 * null, nothing is registered, or no name matches.
	 */
	public static ThirdSDK findThirdSDK(String name) {
		ThirdSDK found = null;

		if (name != null && thirdSdks != null && thirdSdks.size() > 0) {
			for (ThirdSDK sdk : thirdSdks) {
				if (name.equals(sdk.getName())) {
					found = sdk;
					break;
				}
			}
		}

		return found;
	}

	private PaySdkManager() {
		super();
	}

	public SessionInfo getSession() {
		return session;
	}

	public void setSession(SessionInfo session) {
		this.session = session;
	}

	public PayParams getPayParams() {
		return payParams;
	}

	public void setPayParams(PayParams payParams) {
		this.payParams = payParams;
	}

	public PayResult getPayResult() {
		return payResult;
	}

	public void setPayResult(PayResult payResult) {
		this.payResult = payResult;
	}

	/**
	 * Does nothing when no current account has been set.
	 */
	public void updateBalance(long balance) {
		AccountStore.Account account = this.getCurrentAccount();
		if (account != null) {
			account.setBalance(balance);
		}

	}

	public String getProductName() {
		String pName = null;
		if (this.getPayParams() != null) {
			if (this.getPayParams().getPaymentInfo() != null) {
				pName = this.getPayParams().getPaymentInfo().getProductName();
			}
		}
		// Falls back to the literal "unkown" when there are no pay params, no payment info or no
		// product name.
		return pName == null ? "unkown" : pName;
	}

	public AccountStore.Account getCurrentAccount() {
		return currentAccount;
	}

	public void setCurrentAccount(AccountStore.Account currentAccount) {
		this.currentAccount = currentAccount;
	}

}
