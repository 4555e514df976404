package com.weltaro.sdk.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;

import com.weltaro.sdk.R;
import com.weltaro.sdk.SdkTestBase;
import com.weltaro.sdk.api.WeltaroSDK;
import com.weltaro.sdk.h.AccountStore;
import com.weltaro.sdk.manager.PaySdkManager;
import com.weltaro.sdk.message.PayApi;
import com.weltaro.stub.StubServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 9: the pay screen's balance button. */
public class BalancePayTest extends SdkTestBase {

	@Test
	public void balanceShortShowsAmountLessElseServerPaysFromTheBalance() {
		TestActivity game = launchDemo();
		WeltaroSDK.getInstance().anonymousLogin(game, (code, result) -> { });
		waitUntil(() -> PaySdkManager.getInstance().getTracker() != null);
		AccountStore.Account account = PaySdkManager.getInstance().getTracker();
		StubServer.credit(account.getUserId(), 300);
		PayMainActivity first = pay(game, payment(500)).get();
		waitUntil(() -> account.getBalance() == 300);
		payByBalance(first);
		assertEquals(first.getString(R.string.com_weltaro_sdk_str_amount_less), ShadowToast.getTextOfLatestToast());
		assertNull(ShadowDialog.getLatestDialog());
		assertEquals(300, PayApi.instance.queryBalance(app).getAmount());

		StubServer.credit(account.getUserId(), 500);
		PayMainActivity second = pay(game, payment(500)).get();
		waitUntil(() -> account.getBalance() == 800);
		payByBalance(second);
		waitUntil(() -> ShadowDialog.getLatestDialog() != null);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(second.getString(R.string.com_weltaro_sdk_str_pay_success), CardPayTest.text(dialog, R.id.com_weltaro_sdk_id_dialog_title));
		assertEquals("3.00元", CardPayTest.text(dialog, R.id.com_weltaro_sdk_id_dialog_balance_amount));
		assertEquals(account.getMixedAccount(), CardPayTest.text(dialog, R.id.com_weltaro_sdk_id_dialog_account_name));
		assertEquals(300, account.getBalance());
		assertTrue(results.isEmpty());
		CardPayTest.close(dialog);
		assertTrue(second.isFinishing());
		assertEquals(0, results.get(0)[0]);
		WeltaroSDK.WeltaroSdkPayOrderInfo order = (WeltaroSDK.WeltaroSdkPayOrderInfo) results.get(0)[1];
		assertEquals(CardPayTest.text(dialog, R.id.com_weltaro_sdk_id_dialog_order_number), order.getOrderNo());
		assertEquals(500, order.getPayAmount());
	}

	private static void payByBalance(PayMainActivity screen) {
		screen.findViewById(R.id.com_weltaro_sdk_more_pay_btn).performClick();
		screen.findViewById(R.id.com_weltaro_sdk_pay_by_ye1).performClick();
	}
}
