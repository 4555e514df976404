/*
 * Drives fast pay on PayMainActivity when the offered channels are served over the network
 * gateways. The shadowed network decides the outcome. With WiFi active, the player is told to turn
 * WiFi off, and on the cmnet APN to switch to cmwap. Only on cmwap is a pay attempted. An unpaid
 * gateway puts its code in the fail tip and the listener gets nothing; paid gateways show the
 * success dialog, and the listener gets the order once it closes.
 */
package com.weltaro.sdk.activities;

import static com.weltaro.sdk.activities.Screens.assertPaid;
import static com.weltaro.sdk.activities.Screens.close;
import static com.weltaro.sdk.activities.Screens.ready;
import static com.weltaro.sdk.activities.Screens.tapForResult;
import static com.weltaro.sdk.activities.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import com.weltaro.sdk.R;
import com.weltaro.sdk.SdkTestBase;
import com.weltaro.stub.ChannelDesk;

import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Fast pay falls back to the WAP gateways when a channel is one SMS pay does not serve. */
public class NetworkPayTest extends SdkTestBase {

	@Test
	public void networkChecksPromptUntilCmwapThenUnpaidGatewayShowsItsCode() throws Exception {
		ChannelDesk.offer("SHENGYOU", "PHOENIX");
		PayMainActivity a = ready(pay(launchDemo(), payment(100)).get());
		View fastPay = a.findViewById(R.id.com_weltaro_sdk_fast_pay_btn);
		network(ConnectivityManager.TYPE_WIFI, null);
		fastPay.performClick();
		waitUntil(() -> ShadowDialog.getLatestDialog() != null);
		assertEquals("请关闭WIFI，再提交计费", prompt());

		// lastPayTime is reset between taps so the pay-interval guard does not swallow the next
		// tap.
		waitOutPayInterval();
		network(ConnectivityManager.TYPE_MOBILE, "cmnet");
		fastPay.performClick();
		// No wait is needed here: the new prompt is already showing when performClick returns.
		assertEquals("请切换CMWAP，再提交计费", prompt());

		waitOutPayInterval();
		network(ConnectivityManager.TYPE_MOBILE, "cmwap");
		Dialog result = tapForResult(a, R.id.com_weltaro_sdk_fast_pay_btn);
		assertEquals("11", text(result, R.id.com_weltaro_sdk_id_dialog_fail_tip));
		assertTrue(results.isEmpty());
	}

	@Test
	public void paidGatewaysInTurnGiveSuccessDialogAndListenerGetsOrder() throws Exception {
		ChannelDesk.offer("PHOENIX", "SOHU", "SHENGYOU");
		ChannelDesk.setPaid(true);
		PayMainActivity a = ready(pay(launchDemo(), payment(100)).get());
		network(ConnectivityManager.TYPE_MOBILE, "cmwap");
		Dialog result = tapForResult(a, R.id.com_weltaro_sdk_fast_pay_btn);
		assertEquals("支付成功", text(result, R.id.com_weltaro_sdk_id_dialog_title));
		String orderNo = text(result, R.id.com_weltaro_sdk_id_dialog_order_number);
		close(result);
		assertPaid(results, orderNo, a);
	}

	/** The host's network: the active one of the given type, with mobile data available. */
	private void network(int activeType, String apn) {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Mobile is always registered as connected, with the APN as its extra info. The active
		// network is that same object when mobile is asked for; otherwise it is a separate
		// connected network of the given type.
		NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
		shadowOf(mobile).setExtraInfo(apn);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
		shadowOf(cm).setActiveNetworkInfo(activeType == ConnectivityManager.TYPE_MOBILE ? mobile
				: ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, activeType, 0, true, NetworkInfo.State.CONNECTED));
	}

	private static String prompt() {
		// Casts the latest dialog to AlertDialog, which is the type of the prompt shown by the
		// network checks.
		return shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
	}

	/** The player taps fast pay again after the pay interval (PayMainActivity.lastPayTime). */
	private static void waitOutPayInterval() throws Exception {
		// Setting the static field to 0 makes the last pay look long past, whatever the interval
		// is.
		Field f = PayMainActivity.class.getDeclaredField("lastPayTime");
		f.setAccessible(true);
		f.set(null, 0L);
	}
}
