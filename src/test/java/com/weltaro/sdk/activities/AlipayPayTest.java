package com.weltaro.sdk.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.TextView;

import com.alipay.android.app.IAlixPay;
import com.weltaro.sdk.R;
import com.weltaro.sdk.SdkTestBase;
import com.weltaro.sdk.api.WeltaroSDK;
import com.weltaro.stub.AlipayApp;
import com.weltaro.stub.StubServer;

import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Job 6: the pay screen's more-pay → Alipay button, paid in the Alipay app, its signed result checked. */
public class AlipayPayTest extends SdkTestBase {
	private static final String ALIPAY = "com.alipay.android.app";

	@Test
	public void paidResultShowsSuccessAndListenerGetsZeroWhenDialogCloses() {
		installAlipay();
		AlipayApp.setPaid(true);
		PayMainActivity screen = openPayScreen();
		Dialog dialog = tapAlipay(screen);

		// SecurePayer reached the app, which opened its own screen through the callback
		assertEquals(new ComponentName(ALIPAY, ALIPAY + ".PayActivity"), shadowOf(screen).getNextStartedActivity().getComponent());
		Map<String, Object> order = StubServer.replies("/pay/alipay").get(0);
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
	public void unpaidShowsAppsMemoAndStatusAndUncheckedSignShowsSignFailure() {
		installAlipay();
		PayMainActivity screen = openPayScreen();
		Dialog dialog = tapAlipay(screen);
		assertEquals("支付宝支付失败：用户中途取消(6001)", text(dialog, "com_weltaro_sdk_id_dialog_fail_tip"));
		view(dialog, "com_weltaro_sdk_id_dialog_button").performClick();

		AlipayApp.setPaid(true);
		AlipayApp.setBadSign(true);
		dialog = tapAlipay(screen);
		assertEquals("支付宝支付失败：验签失败", text(dialog, "com_weltaro_sdk_id_dialog_fail_tip"));
		assertEquals(2, StubServer.replies("/pay/alipay").size());
		assertTrue(results.isEmpty());
	}

	@Test
	public void noAlipayAppShowsInstallPromptAndAsksNoOrder() {
		PayMainActivity screen = openPayScreen();
		tap(screen);
		String hint = app.getString(R.string.confirm_install_hint);
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& hint.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())
				&& screen.findViewById(R.id.com_weltaro_sdk_waiting_view).getVisibility() == View.GONE);
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertTrue(StubServer.replies("/pay/alipay").isEmpty());
	}

	/** The host: the Alipay app's package and the binder its pay service gives. */
	private void installAlipay() {
		PackageInfo info = new PackageInfo();
		info.packageName = ALIPAY;
		shadowOf(app.getPackageManager()).installPackage(info);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(IAlixPay.class.getName()).setPackage(ALIPAY),
				new ComponentName(ALIPAY, ALIPAY + ".MspService"), new AlipayApp());
	}

	/** The demo pays 1 yuan; the pay screen is ready once logged in and done with its fee and balance queries. */
	private PayMainActivity openPayScreen() {
		PayMainActivity screen = pay(launchDemo(), payment(100)).get();
		waitUntil(() -> screen.findViewById(R.id.com_weltaro_sdk_waiting_view).getVisibility() == View.GONE
				&& screen.balanceQueryTask == null && !StubServer.replies("/user/balance").isEmpty());
		return screen;
	}

	private static void tap(PayMainActivity screen) {
		screen.findViewById(R.id.com_weltaro_sdk_more_pay_btn).performClick();
		screen.findViewById(R.id.com_weltaro_sdk_pay_by_zfb1).performClick();
	}

	/** Taps the Alipay button and waits for the result dialog it leads to. */
	private static Dialog tapAlipay(PayMainActivity screen) {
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
