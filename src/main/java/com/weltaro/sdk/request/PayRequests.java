/*
 * Runs three account requests (guest, login and register) as background tasks and returns a
 * TaskHandle that can cancel each one. Each task calls a different PayApi.AccountApi.request
 * overload in doInBackground. In onPostExecute, a successful response becomes an
 * AccountStore.Account, which is set as the current account in PaySdkManager and saved through
 * AccountStore. The caller's callback runs afterwards whether the request succeeded, failed or
 * returned null.
 */
package com.weltaro.sdk.request;

import android.content.Context;

import com.weltaro.sdk.h.AccountStore;
import com.weltaro.sdk.log.BaseTask;
import com.weltaro.sdk.manager.PaySdkManager;
import com.weltaro.sdk.message.RegisterResponse;
import com.weltaro.sdk.message.LoginResponse;
import com.weltaro.sdk.message.PayApi;
import com.weltaro.sdk.message.GuestAccountResponse;

import java.security.SecureRandom;

/**
 * Provide functions for payment request.
 */
public class PayRequests {

	/**
	 * callbackData is handed back unchanged, so a caller can match a result to its request.
	 * response may be null or unsuccessful.
	 */
	public interface GuestAccountCallback {
		void onResult(GuestAccountResponse response, Object callbackData);
	}

	public interface LoginCallback {
		void onResult(LoginResponse response, Object callbackData);
	}

	public interface RegisterCallback {
		void onResult(RegisterResponse response, Object callbackData);
	}

	/**
	 * Requests a guest account with a random six-character token. The token also becomes the
	 * stored password unless the profile supplies one.
	 */
	private static class GuestAccountTask extends BaseTask<Void, Void, GuestAccountResponse> {
		private Context context;
		private String token;
		private GuestAccountCallback callback;
		private Object callbackData;

		public GuestAccountTask(Context context, Object callbackData, GuestAccountCallback callback) {
			this.context = context;
			this.callbackData = callbackData;
			this.callback = callback;
			// The token is made once, when the task is built, so doInBackground and onPostExecute
			// see the same value.
			this.token = randomString(6);
		}

		@Override
		protected GuestAccountResponse doInBackground(Void... params) {
			return PayApi.AccountApi.request(context, token);
		}

		@Override
		protected void onPostExecute(GuestAccountResponse response) {
			super.onPostExecute(response);
			// On failure or a null response nothing is saved or made current, but the callback
			// below still runs. Success assumes getUserInfo() is non-null.
			if (response != null && response.isSuccess()) {
				// save the account to database
				AccountStore.Account account = new AccountStore.Account();
				// Guest accounts are type 0 and use the returned user id as their account name.
				account.setAccountType(0);
				account.setUserId(response.getUserInfo().getUserId());
				account.setSecretKey(response.getSecretKey());
				account.setTicket(response.getTicket());
				account.setMixedAccount(response.getUserInfo().getUserId());
				account.setPassword(token);
				if (response.getProfile() != null) {
					account.setMobile(response.getProfile().getMobile());
					account.setEmail(response.getProfile().getEmail());
					account.setNickname(response.getProfile().getNickname());
					// When a profile exists, its password replaces the token, even if the
					// profile's value is null.
					account.setPassword(response.getProfile().getPassword());
					account.setSignature(response.getProfile().getSignature());
				}

				// add account to memory
				PaySdkManager.getInstance().setCurrentAccount(account);

				// add account to data store
				AccountStore.getInstance(context).saveAccount(account);
			}

			if (callback != null) {
				callback.onResult(response, callbackData);
			}
		}
	}

	private static class LoginTask extends BaseTask<Void, Void, LoginResponse> {
		private Context context;
		private String password;
		private String accountName;
		private int accountType;
		private LoginCallback callback;
		private Object callbackData;

		public LoginTask(Context context, String accountName, String password,
		                 Object callbackData,
		                 int accountType,
		                 LoginCallback callback) {
			this.context = context;
			this.password = password;
			this.accountName = accountName;
			this.callbackData = callbackData;
			this.accountType = accountType;
			this.callback = callback;
		}

		@Override
		protected LoginResponse doInBackground(Void... params) {
			// This two-string overload takes the password first and the account name second.
			return PayApi.AccountApi.request(context, password, accountName);
		}

		@Override
		protected void onPostExecute(LoginResponse response) {
			super.onPostExecute(response);
			if (response != null && response.isSuccess()) {
				// save the account information to database
				AccountStore.Account account = new AccountStore.Account();
				// Unlike guest (type 0) and register (type 1), login takes its account type from
				// the caller.
				account.setAccountType(accountType);
				account.setUserId(response.getUserInfo().getUserId());
				account.setSecretKey(response.getSecretKey());
				account.setTicket(response.getTicket());
				account.setMixedAccount(accountName);
				// store the entered password until the profile gives one
				account.setPassword(password);
				if (response.getProfile() != null) {
					account.setMobile(response.getProfile().getMobile());
					account.setEmail(response.getProfile().getEmail());
					account.setNickname(response.getProfile().getNickname());
					// As with guest accounts, a present profile overrides the entered password
					// even when its value is null.
					account.setPassword(response.getProfile().getPassword());
					account.setSignature(response.getProfile().getSignature());
				}

				// add account to memory
				PaySdkManager.getInstance().setCurrentAccount(account);

				// add account to data store
				AccountStore.getInstance(context).saveAccount(account);
			}

			if (callback != null) {
				callback.onResult(response, callbackData);
			}
		}

	}

	private static class RegisterTask extends BaseTask<Void, Void, RegisterResponse> {

		private Context context;
		private String accountName;
		private String password;
		private Object callbackData;
		private RegisterCallback callback;

		public RegisterTask(Context context, String accountName, String password,
		                   Object callbackData,
		                   RegisterCallback callback) {
			super();
			this.context = context;
			this.callbackData = callbackData;
			this.callback = callback;
			this.password = password;
			this.accountName = accountName;
		}

		@Override
		protected RegisterResponse doInBackground(Void... params) {
			// Registration sends the password and account name and leaves the other string
			// arguments empty.
			return PayApi.AccountApi.request(context, password, "", "", accountName, "");
		}

		@Override
		protected void onPostExecute(RegisterResponse response) {
			super.onPostExecute(response);

			if (response != null && response.isSuccess()) {
				// save the account to database
				AccountStore.Account account = new AccountStore.Account();
				// Besides the fixed type 1, the saved fields follow the same steps as login.
				account.setAccountType(1);
				account.setUserId(response.getUserInfo().getUserId());
				account.setSecretKey(response.getSecretKey());
				account.setTicket(response.getTicket());
				account.setMixedAccount(accountName);
				// store the entered password until the profile gives one
				account.setPassword(password);
				if (response.getProfile() != null) {
					account.setMobile(response.getProfile().getMobile());
					account.setEmail(response.getProfile().getEmail());
					account.setNickname(response.getProfile().getNickname());
					account.setPassword(response.getProfile().getPassword());
					account.setSignature(response.getProfile().getSignature());
				}

				// add account to memory
				PaySdkManager.getInstance().setCurrentAccount(account);

				// add account to data store
				AccountStore.getInstance(context).saveAccount(account);
			}

			if (callback != null) {
				callback.onResult(response, callbackData);
			}
		}

	}


	/**
	 * Wraps a launched task so the caller can cancel it without knowing the task's type.
	 */
	public static class TaskHandle {

		private BaseTask<?, ?, ?> task;

		public TaskHandle(Object task) {
			// The cast throws ClassCastException for anything that is not a BaseTask.
			this.task = (BaseTask<?, ?, ?>) task;
		}

		/**
		 * The method is synchronized and clears the task after use, so a second cancel does
		 * nothing. cancel(true) asks for running background work to be interrupted.
		 */
		public synchronized void cancel() {
			if (this.task != null) {
				this.task.cancel(true);
				this.task = null;
			}
		}

	}

	public static TaskHandle launchLoginTask(Context context, String accountName, String password,
	                                         int accountType,
	                                         Object callbackData,
	                                         LoginCallback callback) {
		LoginTask task = new LoginTask(context, accountName, password, callbackData, accountType, callback);
		// The handle is built before execute(), and the other launch methods follow the same
		// steps. The caller gets it back right away while the request runs.
		TaskHandle handle = new TaskHandle(task);
		task.execute();
		return handle;
	}

	public static TaskHandle launchRegisterTask(Context context, String accountName, String password,
	                                           Object callbackData,
	                                           RegisterCallback callback) {
		RegisterTask task = new RegisterTask(context, accountName, password, callbackData, callback);
		TaskHandle handle = new TaskHandle(task);
		task.execute();
		return handle;
	}

	public static TaskHandle launchGuestAccountTask(Context context,
	                                       Object callbackData,
	                                       GuestAccountCallback callback) {
		GuestAccountTask task = new GuestAccountTask(context, callbackData, callback);
		TaskHandle handle = new TaskHandle(task);
		task.execute();
		return handle;
	}

	/**
	 * Each character is drawn on its own with SecureRandom as an index in [0, base.length()).
	 * Length 6 gives six draws, and length 0 returns an empty string.
	 */
	private static String randomString(int length) {
		String base = "abcdefghigklmnopkrstuvwxyzABCDEFGHIGKLMNOPQRSTUVWXYZ0123456789";
		SecureRandom random = new SecureRandom();
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < length; i++) {
			int number = random.nextInt(base.length());
			sb.append(base.charAt(number));
		}
		return sb.toString();
	}

}
