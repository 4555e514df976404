/*
 * Checks the balance button on PayMainActivity against the stub server's account balance. A
 * balance below the order amount shows a toast, opens no dialog and leaves the server balance
 * unchanged. A sufficient balance is charged by the server, and the success dialog shows what
 * remains. The listener gets the order only when the dialog closes.
 */
package com.weltaro.sdk.activities;

import static com.weltaro.sdk.activities.Screens.assertPaid;
import static com.weltaro.sdk.activities.Screens.close;
import static com.weltaro.sdk.activities.Screens.tap;
import static com.weltaro.sdk.activities.Screens.tapForResult;
import static com.weltaro.sdk.activities.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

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

/** The pay screen's balance button. */
public class BalancePayTest extends SdkTestBase {
	/** More pay, then the balance button. */
	private static final int[] BALANCE_TAPS = {R.id.com_weltaro_sdk_more_pay_btn, R.id.com_weltaro_sdk_pay_by_ye1};

	@Test
	public void balanceShortShowsAmountLessElseServerPaysFromTheBalance() {
		TestActivity game = launchDemo();
		// The anonymous login must finish before crediting, since the credit is keyed by the
		// account's user id.
		WeltaroSDK.getInstance().anonymousLogin(game, (code, result) -> { });
		waitUntil(() -> PaySdkManager.getInstance().getCurrentAccount() != null);
		AccountStore.Account account = PaySdkManager.getInstance().getCurrentAccount();
		StubServer.credit(account.getUserId(), 300);
		PayMainActivity first = pay(game, payment(500)).get();
		// Waits until the pay screen has read the balance, so the tap below sees 300 against an
		// order of 500.
		waitUntil(() -> account.getBalance() == 300);
		tap(first, BALANCE_TAPS);
		assertEquals(first.getString(R.string.com_weltaro_sdk_str_amount_less), ShadowToast.getTextOfLatestToast());
		assertNull(ShadowDialog.getLatestDialog());
		assertEquals(300, PayApi.instance.queryBalance(app).getAmount());

		StubServer.credit(account.getUserId(), 500);
		PayMainActivity second = pay(game, payment(500)).get();
		waitUntil(() -> account.getBalance() == 800);
		Dialog dialog = tapForResult(second, BALANCE_TAPS);
		assertEquals(second.getString(R.string.com_weltaro_sdk_str_pay_success), text(dialog, R.id.com_weltaro_sdk_id_dialog_title));
		// Worked number: 300 + 500 = 800 credited, less the 500 order, leaves 300, shown in yuan
		// as 3.00元.
		assertEquals("3.00元", text(dialog, R.id.com_weltaro_sdk_id_dialog_balance_amount));
		assertEquals(account.getMixedAccount(), text(dialog, R.id.com_weltaro_sdk_id_dialog_account_name));
		assertEquals(300, account.getBalance());
		assertTrue(results.isEmpty());
		close(dialog);
		assertEquals(500, assertPaid(results, text(dialog, R.id.com_weltaro_sdk_id_dialog_order_number), second).getPayAmount());
	}
}
