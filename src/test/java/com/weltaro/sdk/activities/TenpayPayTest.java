/*
 * Exercises the Tenpay path behind the more-pay button and reads what StubServer replied on
 * /pay/tenpay. installTenpay puts the Tenpay package on the shadow package manager, and
 * TenpayServiceHelper.setPaid(true) makes the app side report a paid result. Without the package,
 * the screen only opens a market install page and asks the server for nothing. With payType 1 it
 * opens PayByWapActivity with the token from the server's reply. The listener hears about a
 * payment only after the success dialog is closed.
 */
package com.weltaro.sdk.activities;

import static com.weltaro.sdk.activities.Screens.assertPaid;
import static com.weltaro.sdk.activities.Screens.close;
import static com.weltaro.sdk.activities.Screens.ready;
import static com.weltaro.sdk.activities.Screens.tap;
import static com.weltaro.sdk.activities.Screens.tapForResult;
import static com.weltaro.sdk.activities.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;

import com.tenpay.android.service.TenpayServiceHelper;
import com.weltaro.sdk.R;
import com.weltaro.sdk.SdkTestBase;
import com.weltaro.sdk.api.WeltaroSDK;
import com.weltaro.stub.StubServer;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The pay screen's more-pay → Tenpay button, paid in the Tenpay app or on its WAP page. */
public class TenpayPayTest extends SdkTestBase {
	/**
	 * The package name checked for installation and used in the market link.
	 */
	private static final String TENPAY = "com.tenpay.android.service";
	/** More pay, then the Tenpay button. */
	private static final int[] TENPAY_TAPS = {R.id.com_weltaro_sdk_more_pay_btn, R.id.com_weltaro_sdk_pay_by_cft1};

	@Test
	public void paidResultShowsSuccessAndListenerGetsZeroWhenDialogCloses() {
		installTenpay();
		TenpayServiceHelper.setPaid(true);
		PayMainActivity screen = ready(pay(launchDemo(), payment(100)).get());
		// tapForResult waits past any progress dialog until the result dialog is showing.
		Dialog dialog = tapForResult(screen, TENPAY_TAPS);

		// The first reply on /pay/tenpay holds the order ID that the dialog must show.
		Map<String, Object> order = StubServer.replies("/pay/tenpay").get(0);
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.com_weltaro_sdk_id_dialog_success_layout).getVisibility());
		assertEquals(order.get("orderID"), text(dialog, R.id.com_weltaro_sdk_id_dialog_order_number));
		assertTrue(results.isEmpty());

		close(dialog);
		// The result reaches the listener after the dialog closes, so the test waits for it.
		waitUntil(() -> !results.isEmpty());
		// assertPaid returns the order, and its amount is the 100 passed to payment.
		assertEquals(100, assertPaid(results, order.get("orderID"), screen).getPayAmount());
	}

	@Test
	public void noTenpayAppOffersItsInstallWithoutTokenAndUnpaidShowsAppsInfo() {
		PayMainActivity screen = ready(pay(launchDemo(), payment(100)).get());
		tap(screen, TENPAY_TAPS);
		// With the app missing, the next started activity is a market view intent for the package,
		// and no order request reaches the server.
		Intent install = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(Uri.parse("market://details?id=" + TENPAY), install.getData());
		assertTrue(StubServer.replies("/pay/tenpay").isEmpty());

		installTenpay();
		Dialog dialog = tapForResult(screen, TENPAY_TAPS);
		// Installed but not paid gives the cancel tip, after exactly one order request.
		assertEquals("财付通支付失败：用户取消支付", text(dialog, R.id.com_weltaro_sdk_id_dialog_fail_tip));
		assertEquals(1, StubServer.replies("/pay/tenpay").size());
		assertTrue(results.isEmpty());
	}

	@Test
	public void payTypeOneOpensWapPageWithServersToken() {
		WeltaroSDK.WeltaroSdkPaymentInfo info = payment(100);
		// payType 1 selects the WAP page, even though the app is not installed here.
		info.setPayType(1);
		PayMainActivity screen = ready(pay(launchDemo(), info).get());
		tap(screen, TENPAY_TAPS);
		// The order request runs in the background, so the test waits until the WAP activity has
		// been started.
		waitUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);

		Intent started = shadowOf(screen).getNextStartedActivity();
		assertEquals(PayByWapActivity.class.getName(), started.getComponent().getClassName());
		// The started page is built by hand, and its WebView's last loaded URL must end with the
		// tokenId from the server.
		PayByWapActivity page = Robolectric.buildActivity(PayByWapActivity.class, started).setup().get();
		WebView webView = page.findViewById(R.id.com_weltaro_sdk_pay_wap_webview);
		assertEquals("https://wap.tenpay.com/cgi-bin/wappayv2.0/wappay_gate.cgi?token_id="
				+ StubServer.replies("/pay/tenpay").get(0).get("tokenId"), shadowOf(webView).getLastLoadedUrl());
	}

	/** The host: the Tenpay app's package on the device. */
	private void installTenpay() {
		PackageInfo info = new PackageInfo();
		info.packageName = TENPAY;
		// From here on the package is visible to the SDK's package lookups for the rest of the
		// test.
		shadowOf(app.getPackageManager()).installPackage(info);
	}
}
