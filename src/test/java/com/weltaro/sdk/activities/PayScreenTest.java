/*
 * Covers what PayMainActivity shows after WeltaroSDK.pay. It checks the guest login with its saved
 * account, the product, price and balance texts, and which panels and buttons the chosen pay
 * channels reveal. It also checks the wait message for a repeat fast pay inside the pay interval
 * and the switch-user button hidden when the manifest has no meta-data. Last, closing the screen
 * unpaid must give the listener -6.
 */
package com.weltaro.sdk.activities;

import static com.weltaro.sdk.activities.Screens.failTip;
import static com.weltaro.sdk.activities.Screens.ready;
import static com.weltaro.sdk.activities.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import com.weltaro.sdk.R;
import com.weltaro.sdk.SdkTestBase;
import com.weltaro.sdk.api.WeltaroSDK.WeltaroSdkPaymentInfo;
import com.weltaro.sdk.h.AccountStore;
import com.weltaro.sdk.manager.PaySdkManager;
import com.weltaro.stub.ChannelDesk;
import com.weltaro.stub.StubServer;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

/** WeltaroSDK.pay opens PayMainActivity. */
public class PayScreenTest extends SdkTestBase {

	@Test
	public void logsInAndShowsProductPriceUserBalanceAndTips() {
		TestActivity game = launchDemo();
		PayMainActivity first = ready(pay(game, payment(100)).get());
		// The first pay logged in a guest and saved it as account type 0, which loadAccount(0)
		// reads back.
		String guest = AccountStore.getInstance(app).loadAccount(0).getUserId();
		assertEquals(guest, text(first, R.id.com_weltaro_sdk_tv_username));

		// the game's next start: the saved guest logs in, its balance comes from the server
		PaySdkManager.getInstance().setCurrentAccount(null);
		StubServer.credit(guest, 1530);
		PayMainActivity screen = ready(pay(game, payment(100)).get());
		assertEquals("购买100元宝", text(screen, R.id.com_weltaro_sdk_tv_pay_name));
		assertEquals("1.00", text(screen, R.id.com_weltaro_sdk_tv_price));
		assertEquals(guest, text(screen, R.id.com_weltaro_sdk_tv_username));
		// Worked numbers: a balance of 1530 shows as 153 元宝, one 元宝 per 10, and the amount 100
		// shows as the price 1.00.
		assertEquals("153 元宝", text(screen, R.id.com_weltaro_sdk_tv_balance));
		assertEquals("测试", text(screen, R.id.com_weltaro_sdk_pay_tip));
		assertTrue(text(screen, R.id.com_weltaro_sdk_pay_tip_ex).startsWith("本次支付1.00元"));
	}

	@Test
	public void configPayChannelDecidesWhichPanelsAndButtonsShow() {
		TestActivity game = launchDemo();
		WeltaroSdkPaymentInfo alipayOnly = payment(100);
		alipayOnly.configPayChannel(WeltaroSdkPaymentInfo.ALIPAY_CHANNEL);
		// fast pay panel, pay ways, then the buttons in pairs: Alipay, Tenpay, card, balance
		assertEquals("-+ ++ -- -- --", shown(ready(pay(game, alipayOnly).get())));

		WeltaroSdkPaymentInfo smsAndTenpay = payment(100);
		smsAndTenpay.configPayChannel(WeltaroSdkPaymentInfo.SMSPAY_CHANNEL | WeltaroSdkPaymentInfo.TENPAY_CHANNEL);
		// Fast pay panel shown, pay-ways row hidden, and the Tenpay pair and the balance pair
		// shown; the balance pair stays hidden in the Alipay-only case.
		assertEquals("+- -- ++ -- ++", shown(ready(pay(game, smsAndTenpay).get())));
	}

	private static String shown(Activity screen) {
		int[] ids = {R.id.com_weltaro_sdk_fast_pay_ly, R.id.com_weltaro_sdk_pay_ways, 0,
				R.id.com_weltaro_sdk_pay_by_zfb, R.id.com_weltaro_sdk_pay_by_zfb1, 0,
				R.id.com_weltaro_sdk_pay_by_cft, R.id.com_weltaro_sdk_pay_by_cft1, 0,
				R.id.com_weltaro_sdk_pay_by_czk, R.id.com_weltaro_sdk_pay_by_czk1, 0,
				R.id.com_weltaro_sdk_pay_by_ye, R.id.com_weltaro_sdk_pay_by_ye1};
		StringBuilder sb = new StringBuilder();
		for (int id : ids) {
			// Gap entries of 0 become a space, so each pair of buttons reads as its own group.
			sb.append(id == 0 ? ' ' : screen.findViewById(id).getVisibility() == View.VISIBLE ? '+' : '-');
		}
		return sb.toString();
	}

	@Test
	public void secondFastPayWithinPayIntervalShowsWaitMessage() {
		ChannelDesk.offer("PHOENIX");
		PayMainActivity screen = ready(pay(launchDemo(), payment(100)).get());
		View fastPay = screen.findViewById(R.id.com_weltaro_sdk_fast_pay_btn);
		fastPay.performClick();
		// Waiting until the button is enabled again lets the first pay finish before the second
		// tap.
		waitUntil(fastPay::isEnabled);

		fastPay.performClick();
		// Either 30 or 29 seconds is accepted because a second may pass between the first pay and
		// this check; SdkTestBase sets the interval to 30.
		assertTrue(failTip(), failTip().matches("亲，您支付的太频繁啦，请(30|29)秒之后再尝试～"));
		assertTrue(fastPay.isEnabled()); // no second pay started
	}

	@Test
	public void hostWithoutMetaDataHidesSwitchUser() {
		TestActivity game = launchDemo();
		assertEquals(View.VISIBLE, ready(pay(game, payment(100)).get()).findViewById(R.id.com_weltaro_sdk_switch_user_btn).getVisibility());
		// Dropping the app's meta-data at run time makes the next pay screen hide switch user.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = null;
		PayMainActivity screen = pay(game, payment(100)).get();
		assertEquals(View.GONE, screen.findViewById(R.id.com_weltaro_sdk_switch_user_btn).getVisibility());
	}

	@Test
	public void closingUnpaidGivesListenerMinusSix() {
		ActivityController<PayMainActivity> controller = pay(launchDemo(), payment(100));
		ready(controller.get()).findViewById(R.id.com_weltaro_sdk_btn_exit).performClick();
		assertTrue(controller.get().isFinishing());
		// The -6 result is checked only after the screen is paused, stopped and destroyed, with
		// exactly one call recorded.
		controller.pause().stop().destroy();
		assertEquals(1, results.size());
		assertEquals(-6, results.get(0)[0]);
	}
}
