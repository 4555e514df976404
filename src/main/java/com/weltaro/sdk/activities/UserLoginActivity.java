/*
 * Login screen that offers account login, registration and guest login. Each action checks its
 * input, shows a waiting overlay that swallows touches, and starts a PayRequests task whose handle
 * is kept in pendingRequest. The matching onResult clears the handle and hides the overlay. It
 * then either shows a result dialog, which leaves the screen open, or broadcasts the
 * SWITCH_ACCOUNT action and finishes. onDestroy cancels any request still pending.
 */
package com.weltaro.sdk.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.cnzz.mobile.android.sdk.MobileProbe;
import com.weltaro.sdk.h.AccountStore;
import com.weltaro.sdk.h.AccountStore.Account;
import com.weltaro.sdk.log.ResourceMessages;
import com.weltaro.sdk.log.ResultDialog;
import com.weltaro.sdk.manager.PaySdkManager;
import com.weltaro.sdk.message.RegisterResponse;
import com.weltaro.sdk.message.LoginResponse;
import com.weltaro.sdk.message.GuestAccountResponse;
import com.weltaro.sdk.request.PayRequests;
import com.weltaro.sdk.request.PayRequests.LoginCallback;
import com.weltaro.sdk.request.PayRequests.RegisterCallback;
import com.weltaro.sdk.request.PayRequests.TaskHandle;
import com.weltaro.sdk.request.PayRequests.GuestAccountCallback;

public class UserLoginActivity extends Activity implements DialogInterface.OnDismissListener,
								View.OnClickListener,
								LoginCallback,
								RegisterCallback,
								GuestAccountCallback {
	
	Resources resources;
	String packageName;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		// These are cached first because every layout, view and string here is looked up by name
		// through getIdentifier. A name missing from the package resolves to 0.
		resources = getResources();
		packageName = getPackageName();
		super.onCreate(savedInstanceState);
		
		setContentView(resources.getIdentifier("com_weltaro_sdk_user_login", "layout", packageName));
		waitingView = findViewById(resources.getIdentifier("com_weltaro_sdk_waiting_view", "id", packageName));
		waitingText = (TextView) findViewById(resources.getIdentifier("com_weltaro_sdk_waiting_text", "id", packageName));
		accountInput = (EditText) findViewById(resources.getIdentifier("com_weltaro_sdk_id_ID_EDIT_ACCOUNT", "id", packageName));
		passwordInput = (EditText) findViewById(resources.getIdentifier("com_weltaro_sdk_id_ID_EDIT_PWD", "id", packageName));
		loginButton = (Button) findViewById(resources.getIdentifier("com_weltaro_sdk_id_ID_BTN_LOGIN", "id", packageName));
		loginButton.setOnClickListener(this);
		// Both fields start empty; only the type-0 branch below refills them from storage.
		accountInput.setText(""); //clear input
		passwordInput.setText(""); //clear input
		registerButton = (Button) findViewById(resources.getIdentifier("com_weltaro_sdk_id_ID_BTN_REGISTER", "id", packageName));
		touristLoginButton = (Button) findViewById(resources.getIdentifier("com_weltaro_sdk_id_ID_BTN_TUORIST_LOGIN", "id", packageName));
		registerButton.setOnClickListener(this);
		touristLoginButton.setOnClickListener(this);
		PaySdkManager sdkManager = PaySdkManager.getInstance();
		Account currentAccount = sdkManager.getCurrentAccount();
		// The current account decides which buttons show. With none, every option is
		// offered.
		if(currentAccount == null)
		{
			//可以使用任何帐号登陆
			touristLoginButton.setVisibility(View.VISIBLE);
			registerButton.setVisibility(View.VISIBLE);
		}
		else if(currentAccount.getAccountType() == 0)
		{
			//只能使用普通帐号
			touristLoginButton.setVisibility(View.INVISIBLE);
			// For a current account of type 0, guest login is hidden and the fields are filled
			// from stored account slot 1, if that slot holds an account.
			registerButton.setVisibility(View.VISIBLE);
			
			Account account = AccountStore.getInstance(UserLoginActivity.this).loadAccount(1);
			if(account != null)
			{
				accountInput.setText(account.getMixedAccount());
				passwordInput.setText(account.getPassword());
			}
		}else
		{
			//只能使用游客帐号
			registerButton.setVisibility(View.INVISIBLE);
			// For any other account type, registration stays hidden and only guest login is
			// offered beside the login button.
			touristLoginButton.setVisibility(View.VISIBLE);
		}
		
		exitButton = (ImageButton) findViewById(resources.getIdentifier("com_weltaro_sdk_btn_exit", "id", packageName));
		exitButton.setOnClickListener(this);
		
		MobileProbe.onCreate(this);
	}
	
	@Override
	protected void onResume() { // 当activity获得焦点进入前端时
		super.onResume();
		MobileProbe.onResume(this);
	}

	@Override
	protected void onPause() { // 当activity失去焦点进入后端或退出前端时
		super.onPause();
		MobileProbe.onPause(this);
	}


	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// While the waiting overlay is visible, every touch is consumed here, so no button can
		// start a second request before the current one returns.
		if(waitingView != null && waitingView.getVisibility() == View.VISIBLE)
		{
			return true;
		}else
		{
			return super.dispatchTouchEvent(ev);
		}
	}
	
	private void showWaiting(String text)
	{
		// A null text leaves the overlay's current message in place.
		if(waitingView != null)
		{
			waitingView.setVisibility(View.VISIBLE);
		}
		
		if(waitingText != null && text != null)
		{
			waitingText.setText(text);
		}
	}
	
	private void hideWaiting()
	{
		if(waitingView != null)
		{
			// GONE removes the overlay from layout, and dispatchTouchEvent then passes touches
			// through again.
			waitingView.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onClick(View view) {
		int viewId = view.getId();
		// Ids are resolved by name on each click and compared with the clicked view. A view that
		// matches none of them is ignored.
		if(viewId == resources.getIdentifier("com_weltaro_sdk_id_ID_BTN_LOGIN", "id", packageName))
		{
			//系统用户登录
			login();
		}else if(viewId == resources.getIdentifier("com_weltaro_sdk_id_ID_BTN_REGISTER", "id", packageName))
		{
			//系统用户注册
			register();
		}else if(viewId == resources.getIdentifier("com_weltaro_sdk_id_ID_BTN_TUORIST_LOGIN", "id", packageName))
		{
			//游客登录
			touristLogin();
		}else if(viewId == resources.getIdentifier("com_weltaro_sdk_btn_exit", "id", packageName))
		{
			//退出
			finish();
		}
	}

	/**
	 * Handle of the request in flight. It is set on launch, cleared at the start of each onResult
	 * and cancelled in onDestroy.
	 */
	private TaskHandle pendingRequest;
	
	private void login()
	{
		final String account, pwd;
		account = accountInput.getText().toString();
		pwd = passwordInput.getText().toString();
		// Empty fields stop the attempt with a short toast before the overlay appears, so no
		// request starts.
		if(account == null || account.length() <= 0)
		{
			Toast.makeText(
					UserLoginActivity.this, 
					this.getString(resources.getIdentifier("com_weltaro_sdk_str_user_account_null", "string", packageName)) ,
					Toast.LENGTH_SHORT).show();
			return;
		}
		
		if(pwd == null || pwd.length() <= 0)
		{
			Toast.makeText(
					UserLoginActivity.this, 
					this.getString(resources.getIdentifier("com_weltaro_sdk_str_user_pwd_null", "string", packageName)) ,
					Toast.LENGTH_SHORT).show();
			return;
		}
		
		showWaiting(this.getString(resources.getIdentifier("com_weltaro_sdk_str_logining", "string", packageName)));
		
		// Logs in as account type 1 and passes Integer 1 as user data, so onResult can tell this
		// path apart from guest login, which passes 0.
		pendingRequest = PayRequests.launchLoginTask(
				this, 
				account, 
				pwd,
				1, 
				Integer.valueOf(1),
				this);
	}
	
	@Override
	public void onResult(LoginResponse response, Object userData) {
		
		// userData must be the Integer given at launch; any other type throws here.
		final int accountType = ((Integer) userData).intValue();
		pendingRequest = null;
		hideWaiting();
		
		// A null response is treated as no network. The dialog's dismissal comes back to
		// onDismiss, and the screen stays open for another try.
		if(response == null)
		{
			ResultDialog.showResultDialog(
					UserLoginActivity.this, 
					200, 
					null, 
					null, 
					null,
					"亲，您当前网络不给力!",
					UserLoginActivity.this);
			return;
		}
		
		if(!response.isSuccess())
		{
			// WRONG_PASSWORD and WRONG_USER get their own messages; every other result code gets a
			// generic network error.
			if(response.getHeaderResponse().getResultCode().equals("WRONG_PASSWORD"))
			{
				//密码错误
				
				ResultDialog.showResultDialog(
						UserLoginActivity.this, 
						200, 
						null, 
						null, 
						null,
						this.getString(resources.getIdentifier("com_weltaro_sdk_str_err_password", "string", packageName)),
						UserLoginActivity.this);
				
				// Only the guest path passes 0, so a wrong password on a typed login leaves
				// storage untouched. For example, if touristLogin loads slot 0 and the server
				// answers WRONG_PASSWORD, removeAccount(0) drops that stored guest entry.
				if(accountType == 0)
				{
					//自动从存储帐号中删除错误密码
					AccountStore.getInstance(UserLoginActivity.this).removeAccount(accountType);
				}
			}else if(response.getHeaderResponse().getResultCode().equals("WRONG_USER"))
			{
				//帐号错误
				
				ResultDialog.showResultDialog(
						UserLoginActivity.this, 
						200, 
						null, 
						null, 
						null,
						this.getString(resources.getIdentifier("com_weltaro_sdk_str_err_user", "string", packageName)),
						UserLoginActivity.this);
				
				// The same rule applies to an unknown user: only a failed guest login removes the
				// stored type-0 entry.
				if(accountType == 0)
				{
					//删除帐号密码
					AccountStore.getInstance(UserLoginActivity.this).removeAccount(accountType);
				}
			}else
			{
				//其他错误
				
				ResultDialog.showResultDialog(
						UserLoginActivity.this, 
						200, 
						null, 
						null, 
						null,
						"网络错误!",
						UserLoginActivity.this);
			}
			
			return;
		}
		
		//登录成功
		
		
		//通知主界面刷新帐号数据
		Intent switchIntent = new Intent("com.weltaro.sdk.intent.action.SWITCH_ACCOUNT");
		// Only the success path reaches this broadcast and finish; every failure above returns and
		// leaves the screen open.
		sendBroadcast(switchIntent);
		finish();
	}
	
	private void touristLogin()
	{
		// The overlay is shown before the storage check, so both branches run under it.
		showWaiting(this.getString(resources.getIdentifier("com_weltaro_sdk_str_logining", "string", packageName)));
		//首先判断存储帐号中是否存在。
		Account tourist = AccountStore.getInstance(UserLoginActivity.this).loadAccount(0);
		// A stored guest account logs in directly as type 0 with user data 0. Without one, a new
		// guest account is requested and its answer arrives in the GuestAccountResponse onResult.
		if(tourist != null)
		{
			//如果存在登陆的用户信息，则直接从登录接口登录
			pendingRequest = PayRequests.launchLoginTask(
					this, 
					tourist.getMixedAccount(), 
					tourist.getPassword(),
					0, 
					Integer.valueOf(0),
					this);
		}else
		{
			//获取游客帐号并登录
			pendingRequest = PayRequests.launchGuestAccountTask(this, null, this);
		}
	}
	
	@Override
	public void onResult(GuestAccountResponse response, Object data) {
		pendingRequest = null;
		hideWaiting();
		
		if(response == null)
		{
			ResultDialog.showResultDialog(
					UserLoginActivity.this, 
					200, 
					null, 
					null, 
					null,
					"亲，您当前网络不给力!",
					UserLoginActivity.this);
			return;
		}
		
		if(!response.isSuccess())
		{
			// The failure text comes from ResourceMessages, built from the server's result code
			// and result message.
			ResultDialog.showResultDialog(
					UserLoginActivity.this, 
					200, 
					null, 
					null, 
					null, 
					ResourceMessages.getMessage(
							this, 
							response.getHeaderResponse().getResultCode(), 
							response.getHeaderResponse().getResultMessage()),
					this);
			return;
		}
		
		//登录成功
		
		
		//通知主界面刷新帐号数据
		Intent switchIntent = new Intent("com.weltaro.sdk.intent.action.SWITCH_ACCOUNT");
		// A successful guest account reply counts as logged in: the account change is broadcast
		// and the screen closes.
		sendBroadcast(switchIntent);
		finish();
	}
	
	@Override
	protected void onDestroy() {
		// A request still in flight when the screen is destroyed is cancelled, and its handle is
		// dropped.
		if(pendingRequest != null)
		{
			pendingRequest.cancel();
			pendingRequest = null;
		}
		super.onDestroy();
	}
	
	private void register()
	{
		final String account, pwd;
		account = accountInput.getText().toString();
		pwd = passwordInput.getText().toString();
		// These are the same empty-field checks and toasts as in login.
		if(account == null || account.length() <= 0)
		{
			Toast.makeText(
					UserLoginActivity.this, 
					this.getString(resources.getIdentifier("com_weltaro_sdk_str_user_account_null", "string", packageName)) ,
					Toast.LENGTH_SHORT).show();
			return;
		}
		
		if(pwd == null || pwd.length() <= 0)
		{
			Toast.makeText(
					UserLoginActivity.this, 
					this.getString(resources.getIdentifier("com_weltaro_sdk_str_user_pwd_null", "string", packageName)) ,
					Toast.LENGTH_SHORT).show();
			return;
		}
		
		showWaiting(this.getString(resources.getIdentifier("com_weltaro_sdk_str_logining", "string", packageName)));
		
		// Registers with the typed account and password and null user data; the reply arrives in
		// the RegisterResponse onResult.
		pendingRequest = PayRequests.launchRegisterTask(
				this, 
				account, 
				pwd, 
				null, 
				this);
	}
	
	@Override
	public void onResult(RegisterResponse response, Object data) {
		pendingRequest = null;
		hideWaiting();
		
		if(response == null)
		{
			ResultDialog.showResultDialog(
					UserLoginActivity.this, 
					200, 
					null, 
					null, 
					null,
					"亲，您当前网络不给力!",
					UserLoginActivity.this);
			return;
		}
		
		if(!response.isSuccess())
		{
			// Failures are mapped through ResourceMessages, as in the guest account callback.
			ResultDialog.showResultDialog(
					UserLoginActivity.this, 
					200, 
					null, 
					null, 
					null, 
					ResourceMessages.getMessage(
							this, 
							response.getHeaderResponse().getResultCode(), 
							response.getHeaderResponse().getResultMessage()),
					this);
			return;
		}
		
		//登录成功
		
		
		//通知主界面刷新帐号数据
		Intent switchIntent = new Intent("com.weltaro.sdk.intent.action.SWITCH_ACCOUNT");
		// A successful registration closes the screen the same way a successful login does.
		sendBroadcast(switchIntent);
		finish();
		
	}
	
	@Override
	public void onDismiss(DialogInterface dialog) {
		// The activity is the dismiss listener for every result dialog here. It only dismisses the
		// dialog, so a failure never closes the login screen.
		dialog.dismiss();
	}
	
	/**
	 * These views are bound once in onCreate by resource name.
	 */
	private EditText accountInput, passwordInput;
	private View waitingView;
	private TextView waitingText;
	private Button loginButton, touristLoginButton, registerButton;
	private ImageButton exitButton;
	
}
