/*
 * Keeps the links of the payment page inside the activity's WebView. It also shows the activity's
 * waiting view from the start of each page load until that page finishes.
 */
package com.weltaro.sdk.activities;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class PayByWapWebViewClient extends WebViewClient {

	final PayByWapActivity activity;

	PayByWapWebViewClient(PayByWapActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		view.loadUrl(url);
		// 如果页面中链接，如果希望点击链接继续在当前browser中相应
		// 而不是新开Android的系统browser中响应该链接
		// 直接显示在WebView组件内
		return true;
	}

	// 当加载的页面的时候
	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		// Each new page, including one reached through a link above, shows the waiting view again.
		activity.waitingView.setVisibility(View.VISIBLE);
		super.onPageStarted(view, url, favicon);
	}

	// 页面加载完成调用的方法
	@Override
	public void onPageFinished(WebView view, String url) {
		// INVISIBLE hides the waiting view but keeps its layout space.
		activity.waitingView.setVisibility(View.INVISIBLE);
		super.onPageFinished(view, url);
	}
}
