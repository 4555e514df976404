package com.weltaro.sdk.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.tenpay.android.service.TenpayServiceHelper;
import com.weltaro.sdk.R;
import com.weltaro.sdk.SdkTestBase;
import com.weltaro.sdk.api.WeltaroSDK;
import com.weltaro.stub.StubServer;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Job 7: the pay screen's more-pay → Tenpay button, paid in the Tenpay app or on its WAP page. */
public class TenpayPayTest extends SdkTestBase {
	private static final String TENPAY = "com.tenpay.android.service";

	@Test
	public void paidResultShowsSuccessAndListenerGetsZeroWhenDialogCloses() {
		installTenpay();
		TenpayServiceHelper.setPaid(true);
		PayMainActivity screen = openPayScreen(payment(100));
		Dialog dialog = tapTenpay(screen);

		Map<String, Object> order = StubServer.replies("/pay/tenpay").get(0);
		assertEquals(View.VISIBLE, view(dialog, "com_weltaro_sdk_id_dialog_success_layout").getVisibility());
		assertEquals(order.get("orderID"), text(dialog, "com_weltaro_sdk_id_dialog_order_number"));
		assertTrue(results.isEmpty());

		view(dialog, "com_weltaro_sdk_id_dialog_button").performClick();
		waitUntil(() -> !results.isEmpty());
		assertEquals(0, results.get(0)[0]);
		WeltaroSDK.WeltaroSdkPayOrderInfo info = (WeltaroSDK.WeltaroSdkPayOrderInfo) results.get(0)[1];
		assertEquals(order.get("orderID"), info.getOrderNo());
		assertEquals(100, info.getPayAmount());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void noTenpayAppOffersItsInstallWithoutTokenAndUnpaidShowsAppsInfo() {
		PayMainActivity screen = openPayScreen(payment(100));
		tap(screen);
		Intent install = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(Uri.parse("market://details?id=" + TENPAY), install.getData());
		assertTrue(StubServer.replies("/pay/tenpay").isEmpty());

		installTenpay();
		Dialog dialog = tapTenpay(screen);
		assertEquals("财付通支付失败：用户取消支付", text(dialog, "com_weltaro_sdk_id_dialog_fail_tip"));
		assertEquals(1, StubServer.replies("/pay/tenpay").size());
		assertTrue(results.isEmpty());
	}

	@Test
	public void payTypeOneOpensWapPageWithServersToken() {
		WeltaroSDK.WeltaroSdkPaymentInfo info = payment(100);
		info.setPayType(1);
		PayMainActivity screen = openPayScreen(info);
		tap(screen);
		waitUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);

		Intent started = shadowOf(screen).getNextStartedActivity();
		assertEquals(PayByWapActivity.class.getName(), started.getComponent().getClassName());
		PayByWapActivity page = Robolectric.buildActivity(PayByWapActivity.class, started).setup().get();
		WebView webView = page.findViewById(R.id.com_weltaro_sdk_pay_wap_webview);
		assertEquals("https://wap.tenpay.com/cgi-bin/wappayv2.0/wappay_gate.cgi?token_id="
				+ StubServer.replies("/pay/tenpay").get(0).get("tokenId"), shadowOf(webView).getLastLoadedUrl());
	}

	/** The host: the Tenpay app's package on the device. */
	private void installTenpay() {
		PackageInfo info = new PackageInfo();
		info.packageName = TENPAY;
		shadowOf(app.getPackageManager()).installPackage(info);
	}

	/** The demo pays; the pay screen is ready once logged in and done with its fee and balance queries. */
	private PayMainActivity openPayScreen(WeltaroSDK.WeltaroSdkPaymentInfo info) {
		PayMainActivity screen = pay(launchDemo(), info).get();
		waitUntil(() -> screen.findViewById(R.id.com_weltaro_sdk_waiting_view).getVisibility() == View.GONE
				&& screen.balanceQueryTask == null && !StubServer.replies("/user/balance").isEmpty());
		return screen;
	}

	private static void tap(PayMainActivity screen) {
		screen.findViewById(R.id.com_weltaro_sdk_more_pay_btn).performClick();
		screen.findViewById(R.id.com_weltaro_sdk_pay_by_cft1).performClick();
	}

	/** Taps the Tenpay button and waits for the result dialog it leads to. */
	private static Dialog tapTenpay(PayMainActivity screen) {
		Dialog before = ShadowDialog.getLatestDialog();
		tap(screen);
		waitUntil(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
		return ShadowDialog.getLatestDialog();
	}

	private static View view(Dialog dialog, String name) {
		View root = dialog.getWindow().getDecorView();
		return root.findViewById(root.getResources().getIdentifier(name, "id", root.getContext().getPackageName()));
	}

	private static String text(Dialog dialog, String name) {
		return ((TextView) view(dialog, name)).getText().toString();
	}
}
