package com.weltaro.sdk.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.weltaro.sdk.R;
import com.weltaro.sdk.SdkTestBase;
import com.weltaro.sdk.api.WeltaroSDK;
import com.weltaro.sdk.manager.PaySdkManager;
import com.weltaro.sdk.message.PayApi;
import com.weltaro.stub.StubServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 8: card pay from the pay screen and card recharge (PaymentCardActivity). */
public class CardPayTest extends SdkTestBase {

	@Test
	public void cardPayListsTypesChecksInputsShowsReasonThenPaysBackToThePayScreen() {
		PayMainActivity payScreen = pay(launchDemo(), payment(3000)).get();
		View waiting = payScreen.findViewById(R.id.com_weltaro_sdk_waiting_view);
		waitUntil(() -> PaySdkManager.getInstance().getTracker() != null && waiting.getVisibility() == View.GONE);
		payScreen.findViewById(R.id.com_weltaro_sdk_more_pay_btn).performClick();
		payScreen.findViewById(R.id.com_weltaro_sdk_pay_by_czk1).performClick();
		ShadowActivity.IntentForResult started = shadowOf(payScreen).getNextStartedActivityForResult();
		assertEquals(100, started.requestCode);
		PaymentCardActivity card = Robolectric.buildActivity(PaymentCardActivity.class, started.intent).setup().get();

		Spinner types = card.findViewById(R.id.com_weltaro_sdk_id_payment_spinner_cardtype);
		Spinner amounts = card.findViewById(R.id.com_weltaro_sdk_id_payment_spinner_amount);
		assertEquals("[移动神州行卡, 联通一卡通]", labels(types));
		assertEquals("[10元, 20元, 30元, 50元, 100元, 300元, 500元]", labels(amounts));
		types.setSelection(1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[20元, 30元, 50元, 100元, 300元, 500元]", labels(amounts));
		assertEquals(card.getString(R.string.com_weltaro_sdk_str_card_tip_unicom),
				((TextView) card.findViewById(R.id.com_weltaro_sdk_id_important_tip1)).getText().toString());

		View submit = card.findViewById(R.id.com_weltaro_sdk_id_payment_submit);
		submit.performClick();
		assertEquals("充值卡卡号不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) card.findViewById(R.id.com_weltaro_sdk_id_payment_edit_no)).setText("123456789012");
		submit.performClick();
		assertEquals("充值卡密码不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) card.findViewById(R.id.com_weltaro_sdk_id_payment_edit_passwd)).setText("888888");
		amounts.setSelection(2);
		shadowOf(Looper.getMainLooper()).idle();

		submit.performClick();
		AlertDialog failed = waitForResultDialog(null);
		assertEquals(card.getString(R.string.com_weltaro_sdk_str_invalid_recharge_cards), text(failed, R.id.com_weltaro_sdk_id_dialog_fail_tip));
		close(failed);
		assertFalse(card.isFinishing());

		StubServer.setCardsPaid(true);
		submit.performClick();
		AlertDialog paid = waitForResultDialog(failed);
		assertEquals(card.getString(R.string.com_weltaro_sdk_str_pay_success), text(paid, R.id.com_weltaro_sdk_id_dialog_title));
		String orderNo = text(paid, R.id.com_weltaro_sdk_id_dialog_order_number);
		close(paid);
		assertEquals(Activity.RESULT_OK, shadowOf(card).getResultCode());
		assertTrue(card.isFinishing());

		shadowOf(payScreen).receiveResult(started.intent, Activity.RESULT_OK, null);
		assertTrue(payScreen.isFinishing());
		assertEquals(1, results.size());
		assertEquals(0, results.get(0)[0]);
		WeltaroSDK.WeltaroSdkPayOrderInfo order = (WeltaroSDK.WeltaroSdkPayOrderInfo) results.get(0)[1];
		assertEquals(orderNo, order.getOrderNo());
		assertEquals(3000, order.getPayAmount());
		// the 50元 card of the second type paid the 30元 order: 20元 stay on the balance
		assertEquals(2000, PaySdkManager.getInstance().getTracker().getBalance());
	}

	@Test
	public void cardRechargeCreditsTheBalance() {
		launchDemo();
		WeltaroSDK.getInstance().anonymousLogin(app, (code, result) -> { });
		waitUntil(() -> PaySdkManager.getInstance().getTracker() != null);
		StubServer.setCardsPaid(true);
		PaymentCardActivity card = Robolectric.buildActivity(PaymentCardActivity.class,
				new Intent(app, PaymentCardActivity.class)).setup().get();
		((EditText) card.findViewById(R.id.com_weltaro_sdk_id_payment_edit_no)).setText("1234567890");
		((EditText) card.findViewById(R.id.com_weltaro_sdk_id_payment_edit_passwd)).setText("888888");
		card.findViewById(R.id.com_weltaro_sdk_id_payment_submit).performClick();
		AlertDialog paid = waitForResultDialog(null);
		assertEquals(card.getString(R.string.com_weltaro_sdk_str_pay_success), text(paid, R.id.com_weltaro_sdk_id_dialog_title));
		assertEquals(1000, PaySdkManager.getInstance().getTracker().getBalance());
		assertEquals(1000, PayApi.instance.queryBalance(app).getAmount());
		close(paid);
		assertEquals(Activity.RESULT_OK, shadowOf(card).getResultCode());
	}

	private static String labels(Spinner spinner) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
			b.append(i == 0 ? "[" : ", ").append(spinner.getAdapter().getItem(i));
		}
		return b.append("]").toString();
	}

	/** The result dialog shown after the one given (the task's progress dialog comes first). */
	private static AlertDialog waitForResultDialog(AlertDialog previous) {
		waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog() != previous
				&& ShadowDialog.getLatestDialog().findViewById(R.id.com_weltaro_sdk_id_dialog_title) != null);
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	/** The player taps the dialog's button. */
	static void close(AlertDialog dialog) {
		dialog.findViewById(R.id.com_weltaro_sdk_id_dialog_button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String text(AlertDialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}
}
