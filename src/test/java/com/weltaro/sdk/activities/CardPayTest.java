/*
 * Covers the card pay screen, both when PayMainActivity's card button starts it for a result and
 * when it is opened directly for a recharge. The card type decides the amount list and the tip.
 * Inputs are checked in order: number, then password. The stub server declines cards until
 * setCardsPaid(true), and a paid card finishes the screen with RESULT_OK. On the pay screen that
 * result completes the order, and a card worth more than the order leaves the rest on the balance.
 */
package com.weltaro.sdk.activities;

import static com.weltaro.sdk.activities.Screens.assertPaid;
import static com.weltaro.sdk.activities.Screens.close;
import static com.weltaro.sdk.activities.Screens.ready;
import static com.weltaro.sdk.activities.Screens.tap;
import static com.weltaro.sdk.activities.Screens.tapForResult;
import static com.weltaro.sdk.activities.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;

import com.weltaro.sdk.R;
import com.weltaro.sdk.SdkTestBase;
import com.weltaro.sdk.api.WeltaroSDK;
import com.weltaro.sdk.manager.PaySdkManager;
import com.weltaro.sdk.message.PayApi;
import com.weltaro.stub.StubServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Card pay from the pay screen and card recharge (PaymentCardActivity). */
public class CardPayTest extends SdkTestBase {

	@Test
	public void cardPayListsTypesChecksInputsShowsReasonThenPaysBackToThePayScreen() {
		PayMainActivity payScreen = ready(pay(launchDemo(), payment(3000)).get());
		tap(payScreen, R.id.com_weltaro_sdk_more_pay_btn, R.id.com_weltaro_sdk_pay_by_czk1);
		ShadowActivity.IntentForResult started = shadowOf(payScreen).getNextStartedActivityForResult();
		// The same started intent is handed back through receiveResult at the end of this test.
		assertEquals(100, started.requestCode);
		PaymentCardActivity card = Robolectric.buildActivity(PaymentCardActivity.class, started.intent).setup().get();

		Spinner types = card.findViewById(R.id.com_weltaro_sdk_id_payment_spinner_cardtype);
		Spinner amounts = card.findViewById(R.id.com_weltaro_sdk_id_payment_spinner_amount);
		assertEquals("[移动神州行卡, 联通一卡通]", labels(types));
		assertEquals("[10元, 20元, 30元, 50元, 100元, 300元, 500元]", labels(amounts));
		types.setSelection(1);
		// Idling the main looper lets the type spinner's listener rebuild the amount list, which
		// for the second type has no 10元 entry.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[20元, 30元, 50元, 100元, 300元, 500元]", labels(amounts));
		assertEquals(card.getString(R.string.com_weltaro_sdk_str_card_tip_unicom),
				text(card, R.id.com_weltaro_sdk_id_important_tip1));

		int submit = R.id.com_weltaro_sdk_id_payment_submit;
		tap(card, submit);
		assertEquals("充值卡卡号不能为空", ShadowToast.getTextOfLatestToast());
		EditText number = card.findViewById(R.id.com_weltaro_sdk_id_payment_edit_no);
		number.setText("1234 5678 9012");
		assertEquals("123456789012", number.getText().toString()); // the card's grouping blanks are dropped
		tap(card, submit);
		assertEquals("充值卡密码不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) card.findViewById(R.id.com_weltaro_sdk_id_payment_edit_passwd)).setText("888888");
		// Index 2 of the second type's list is the 50元 card.
		amounts.setSelection(2);
		shadowOf(Looper.getMainLooper()).idle();

		Dialog failed = tapForResult(card, submit);
		assertEquals(card.getString(R.string.com_weltaro_sdk_str_invalid_recharge_cards), text(failed, R.id.com_weltaro_sdk_id_dialog_fail_tip));
		close(failed);
		// A declined card keeps the screen open for another tap of submit.
		assertFalse(card.isFinishing());

		StubServer.setCardsPaid(true);
		Dialog paid = tapForResult(card, submit);
		assertEquals(card.getString(R.string.com_weltaro_sdk_str_pay_success), text(paid, R.id.com_weltaro_sdk_id_dialog_title));
		String orderNo = text(paid, R.id.com_weltaro_sdk_id_dialog_order_number);
		close(paid);
		assertEquals(Activity.RESULT_OK, shadowOf(card).getResultCode());
		assertTrue(card.isFinishing());

		// The host delivers the card screen's RESULT_OK to the pay screen, which then completes
		// the order the card paid.
		shadowOf(payScreen).receiveResult(started.intent, Activity.RESULT_OK, null);
		assertEquals(3000, assertPaid(results, orderNo, payScreen).getPayAmount());
		// the 50元 card of the second type paid the 30元 order: 20元 stay on the balance
		assertEquals(2000, PaySdkManager.getInstance().getCurrentAccount().getBalance());
	}

	@Test
	public void cardRechargeCreditsTheBalance() {
		launchDemo();
		// Logging in first gives the recharge an account to credit, since no pay order is open.
		WeltaroSDK.getInstance().anonymousLogin(app, (code, result) -> { });
		waitUntil(() -> PaySdkManager.getInstance().getCurrentAccount() != null);
		StubServer.setCardsPaid(true);
		// Opened with a plain intent and no type or amount chosen, so the first entries apply: the
		// 10元 card credits 1000 to the balance.
		PaymentCardActivity card = Robolectric.buildActivity(PaymentCardActivity.class,
				new Intent(app, PaymentCardActivity.class)).setup().get();
		((EditText) card.findViewById(R.id.com_weltaro_sdk_id_payment_edit_no)).setText("1234567890");
		((EditText) card.findViewById(R.id.com_weltaro_sdk_id_payment_edit_passwd)).setText("888888");
		Dialog paid = tapForResult(card, R.id.com_weltaro_sdk_id_payment_submit);
		assertEquals(card.getString(R.string.com_weltaro_sdk_str_pay_success), text(paid, R.id.com_weltaro_sdk_id_dialog_title));
		assertEquals(1000, PaySdkManager.getInstance().getCurrentAccount().getBalance());
		assertEquals(1000, PayApi.instance.queryBalance(app).getAmount());
		close(paid);
		assertEquals(Activity.RESULT_OK, shadowOf(card).getResultCode());
	}

	/**
	 * Joins the adapter's items as "[a, b]" for the label assertions; an empty adapter gives just
	 * "]".
	 */
	private static String labels(Spinner spinner) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
			b.append(i == 0 ? "[" : ", ").append(spinner.getAdapter().getItem(i));
		}
		return b.append("]").toString();
	}
}
