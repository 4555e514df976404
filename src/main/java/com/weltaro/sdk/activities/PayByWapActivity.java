/*
 * Shows a payment page in a WebView and closes itself when the user leaves. onCreate finds its
 * layout and views by resource name. Only for one provider_name value does it then enable
 * JavaScript and zoom, attach PayByWapWebViewClient and a JsBridge, and load the gateway page with
 * the token_id extra. The exit button sends a completion broadcast only when payStatus holds code
 * 0.
 */
package com.weltaro.sdk.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;

import com.weltaro.sdk.manager.PaySdkManager.PayResult;

public class PayByWapActivity extends Activity implements View.OnClickListener{

	private WebView webView;
	private ImageButton exitButton;
	
	/**
	 * Stays null until set. onClick treats null as no successful payment, and each new JsBridge
	 * resets it to null.
	 */
	private PayResult payStatus = null;
	
	View waitingView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		Resources resources= getResources();
		String packageName = this.getPackageName();
		
		// Resources are resolved by name at run time, so the host app's package must define this
		// layout and the ids below. getIdentifier returns 0 for a missing name.
		int resourceId= resources.getIdentifier("com_weltaro_sdk_layout_wap_pay", "layout", packageName);
		setContentView(resourceId);
		
		resourceId = resources.getIdentifier("com_weltaro_sdk_btn_exit", "id", packageName);
		exitButton = (ImageButton)findViewById(resourceId);
		exitButton.setOnClickListener(this);
		
		resourceId = resources.getIdentifier("com_weltaro_sdk_pay_wap_webview", "id", packageName);
		webView = (WebView)findViewById(resourceId);
		
		resourceId = resources.getIdentifier("com_weltaro_sdk_wap_pay_waiting", "id", packageName);
		waitingView = findViewById(resourceId);
		
		Intent intent = getIntent();
		Bundle params = intent.getExtras();
		String providerName = params.getString("provider_name");
		// For any other provider_name the WebView is left unconfigured and loads nothing.
		if (providerName != null && !providerName.equals("") && providerName.equals("ten_pay")){
			String tokenId = params.getString("token_id");
			WebSettings webSettings = webView.getSettings();
			webSettings.setJavaScriptEnabled(true);
			webSettings.setSupportZoom(true); 
			webView.setWebViewClient(new PayByWapWebViewClient(this));
			webView.loadUrl("https://wap.tenpay.com/cgi-bin/wappayv2.0/wappay_gate.cgi?token_id="+tokenId);
			webView.addJavascriptInterface(new JsBridge(), "miaogame_wap_tenpay");
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onClick(View v) 
	{
		// The activity finishes either way. The broadcast goes out only for a non-null status with
		// code 0.
		if (payStatus != null && payStatus.getCode() == 0)
		{
			Intent intent = new Intent("com.weltaro.sdk.intent.action.WAP_PAY");
			sendBroadcast(intent);
		}
		
		this.finish();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{  
		// If the WebView has history, Back goes back one page and consumes the event. Otherwise
		// finish() runs before the default key handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView != null && webView.canGoBack()) {   
			webView.goBack();   
			return true;   
		}else   
			finish(); 
		return super.onKeyDown(keyCode, event);  
	}
	
	private class JsBridge {
		private String token = null;
		private int flag = 0;
		
		public JsBridge()
		{
			payStatus = null;
			token = null;
			flag = 0;
		}
	}
}
