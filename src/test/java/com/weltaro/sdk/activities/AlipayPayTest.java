/*
 * Drives the Alipay button behind more pay on PayMainActivity, against the stub Alipay app and the
 * stub server. A paid result with a valid sign shows the success panel with the server's order id,
 * and the game's listener is called only after that dialog closes. An unpaid result shows the
 * app's memo and code, and a bad sign shows a sign failure. With no app installed, an install
 * prompt appears and no order is requested. installAlipay must run before the button is tapped for
 * the app to be found.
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
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;

import com.alipay.android.app.IAlixPay;
import com.weltaro.sdk.R;
import com.weltaro.sdk.SdkTestBase;
import com.weltaro.stub.AlipayApp;
import com.weltaro.stub.StubServer;

import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** The pay screen's more-pay → Alipay button, paid in the Alipay app, its signed result checked. */
public class AlipayPayTest extends SdkTestBase {
	private static final String ALIPAY = "com.alipay.android.app";
	/** More pay, then the Alipay button. */
	private static final int[] ALIPAY_TAPS = {R.id.com_weltaro_sdk_more_pay_btn, R.id.com_weltaro_sdk_pay_by_zfb1};

	@Test
	public void paidResultShowsSuccessAndListenerGetsZeroWhenDialogCloses() {
		installAlipay();
		AlipayApp.setPaid(true);
		PayMainActivity screen = ready(pay(launchDemo(), payment(100)).get());
		Dialog dialog = tapForResult(screen, ALIPAY_TAPS);

		// SecurePayer reached the app, which opened its own screen through the callback
		assertEquals(new ComponentName(ALIPAY, ALIPAY + ".PayActivity"), shadowOf(screen).getNextStartedActivity().getComponent());
		// The first reply the stub gave on /pay/alipay holds the order id the dialog must show.
		Map<String, Object> order = StubServer.replies("/pay/alipay").get(0);
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.com_weltaro_sdk_id_dialog_success_layout).getVisibility());
		assertEquals(order.get("orderID"), text(dialog, R.id.com_weltaro_sdk_id_dialog_order_number));
		assertTrue(results.isEmpty());

		close(dialog);
		waitUntil(() -> !results.isEmpty());
		assertEquals(100, assertPaid(results, order.get("orderID"), screen).getPayAmount());
	}

	@Test
	public void unpaidShowsAppsMemoAndStatusAndUncheckedSignShowsSignFailure() {
		installAlipay();
		PayMainActivity screen = ready(pay(launchDemo(), payment(100)).get());
		Dialog dialog = tapForResult(screen, ALIPAY_TAPS);
		// With setPaid left false, the stub app reports a cancel with code 6001, and the fail tip
		// repeats it.
		assertEquals("支付宝支付失败：用户中途取消(6001)", text(dialog, R.id.com_weltaro_sdk_id_dialog_fail_tip));
		close(dialog);

		AlipayApp.setPaid(true);
		AlipayApp.setBadSign(true);
		dialog = tapForResult(screen, ALIPAY_TAPS);
		assertEquals("支付宝支付失败：验签失败", text(dialog, R.id.com_weltaro_sdk_id_dialog_fail_tip));
		// Each of the two taps asked the server for an order, so a failed sign check still costs
		// one order request per tap.
		assertEquals(2, StubServer.replies("/pay/alipay").size());
		assertTrue(results.isEmpty());
	}

	@Test
	public void noAlipayAppShowsInstallPromptAndAsksNoOrder() {
		PayMainActivity screen = ready(pay(launchDemo(), payment(100)).get());
		tap(screen, ALIPAY_TAPS);
		String hint = app.getString(R.string.confirm_install_hint);
		// Waits for both the prompt and the hidden waiting view, since the prompt appears
		// asynchronously.
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& hint.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())
				&& screen.findViewById(R.id.com_weltaro_sdk_waiting_view).getVisibility() == View.GONE);
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		// The missing app stops the flow before any /pay/alipay request.
		assertTrue(StubServer.replies("/pay/alipay").isEmpty());
	}

	/** The host: the Alipay app's package and the binder its pay service gives. */
	private void installAlipay() {
		PackageInfo info = new PackageInfo();
		info.packageName = ALIPAY;
		shadowOf(app.getPackageManager()).installPackage(info);
		// Binds the IAlixPay service intent, limited to the Alipay package, to a new AlipayApp
		// binder so the SDK's bindService reaches the stub.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(IAlixPay.class.getName()).setPackage(ALIPAY),
				new ComponentName(ALIPAY, ALIPAY + ".MspService"), new AlipayApp());
	}
}
