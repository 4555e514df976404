/*
 * Drives the pay screen's fast-pay button against channels offered by ChannelDesk and reads the
 * SMS the SDK sends through Robolectric's shadow SmsManager. Each SMS carries a sent-result
 * PendingIntent. sendResult fires it with a chosen code and idles the main looper, so the SDK
 * reacts before the next assertion. The first test offers two channels: the second SMS waits for
 * the first one's result, and the listener gets the order only after the result dialog is closed.
 * The second test covers the phone-number prompt and a failed send, which must start PayService
 * with an SMS receipt.
 */
package com.weltaro.sdk.activities;

import static com.weltaro.sdk.activities.Screens.assertPaid;
import static com.weltaro.sdk.activities.Screens.close;
import static com.weltaro.sdk.activities.Screens.failTip;
import static com.weltaro.sdk.activities.Screens.ready;
import static com.weltaro.sdk.activities.Screens.tap;
import static com.weltaro.sdk.activities.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.TextView;

import com.weltaro.sdk.R;
import com.weltaro.sdk.SdkTestBase;
import com.weltaro.stub.ChannelDesk;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager.TextSmsParams;
import org.robolectric.shadows.ShadowToast;

/** Fast pay through the carriers' SMS channels. */
public class SmsPayTest extends SdkTestBase {

	@Before
	public void noSmsYet() {
		// Clears the last sent SMS so sms() stays null until this test's pay flow sends one.
		shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
	}

	@Test
	public void channelsSendOneSmsEachAsSentResultsArriveThenResult100AndListenerGetsOrder() throws Exception {
		// Two channels are offered, so two SMS are expected, one per channel and in this order.
		ChannelDesk.offer("SP", "SHUYOUTONG");
		PayMainActivity a = ready(pay(launchDemo(), payment(100)).get());
		tap(a, R.id.com_weltaro_sdk_fast_pay_btn);
		waitUntil(() -> sms() != null && a.findViewById(R.id.com_weltaro_sdk_waiting_view).isShown());
		assertEquals("10660001", sms().getDestinationAddress());
		String spText = sms().getText();

		// RESULT_OK for the first SMS moves the flow on to the second channel; no dialog may
		// appear in between.
		sendResult(Activity.RESULT_OK);
		waitUntil(() -> "10660002".equals(sms().getDestinationAddress()) && a.findViewById(R.id.com_weltaro_sdk_waiting_view).isShown());
		assertNull(ShadowDialog.getLatestDialog());

		sendResult(Activity.RESULT_OK);
		// After the last channel's result the result dialog is showing, and its order number is
		// the one embedded in both SMS texts.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(text(dialog, R.id.com_weltaro_sdk_id_dialog_result_text).startsWith("支付短信已提交！"));
		String orderNo = text(dialog, R.id.com_weltaro_sdk_id_dialog_order_number);
		// Each text is built as prefix#P<fee>#<order number>-<channel index>. A fee of 100 gives
		// P100; the first channel ends in -0 and the second in -1.
		assertEquals("WTSP#P100#" + orderNo + "-0", spText);
		assertEquals("WTSYT#P100#" + orderNo + "-1", sms().getText());
		// The listener stays silent until the dialog is closed.
		assertTrue(results.isEmpty());
		close(dialog);
		assertPaid(results, orderNo, a);
	}

	@Test
	public void askedPhoneNumberIsCheckedAndSentAndFailedSendShowsDialogAndQueuesReceipt() throws Exception {
		ChannelDesk.offer("SP");
		// Phone mode 1 makes the SP channel ask for the player's number before it sends anything.
		ChannelDesk.spPhoneMode("1");
		PayMainActivity a = ready(pay(launchDemo(), payment(100)).get());
		tap(a, R.id.com_weltaro_sdk_fast_pay_btn);
		waitUntil(() -> a.findViewById(R.id.com_weltaro_sdk_pay_input_phoneno).isShown());
		assertEquals("请输入您的手机号码：", text(a, R.id.com_weltaro_sdk_pay_input_tip));
		TextView number = a.findViewById(R.id.com_weltaro_sdk_pay_phoneno_edittext);
		View confirm = a.findViewById(R.id.com_weltaro_sdk_pay_phoneno_confirm);
		// Three inputs are each rejected by a toast: an empty field, ten digits, and eleven digits
		// starting with 12.
		String[][] wrong = { { "", "手机号码不能为空" }, { "1381234567", "手机号码位数有误，请输入11位手机号码!" },
				{ "12812345678", "您输入的手机号格式有误，请重新输入" } };
		for (String[] w : wrong) {
			number.setText(w[0]);
			confirm.performClick();
			assertEquals(w[1], ShadowToast.getTextOfLatestToast());
		}
		// Eleven characters that include a letter pass the toast checks but end in a fail dialog,
		// and still no SMS is sent.
		number.setText("1381234567x");
		confirm.performClick();
		assertEquals("请输入正确手机号码", failTip());
		assertNull(sms());

		number.setText("13812345678");
		confirm.performClick();
		waitUntil(() -> sms() != null && a.findViewById(R.id.com_weltaro_sdk_waiting_view).isShown());
		assertFalse(a.findViewById(R.id.com_weltaro_sdk_pay_input_phoneno).isShown());
		// Split on #, index 2 is the sequence number the receipt later carries and index 3 is the
		// phone number.
		String[] text = sms().getText().split("#");
		assertEquals("13812345678", text[3]);

		// Empties the started-service queue, so the getNextStartedService call below returns the
		// receipt started by the failed send.
		while (shadowOf(app).getNextStartedService() != null) { // the pay screen's own PayService start
		}
		// A generic-failure code leads to the fail tip and to an SMS receipt with smsSendResult 0
		// and desc SP_FAILED_SMS_SEND_FAILED.
		sendResult(SmsManager.RESULT_ERROR_GENERIC_FAILURE);
		assertEquals("支付短信发送失败！", failTip());
		Intent receipt = shadowOf(app).getNextStartedService();
		assertEquals("com.weltaro.sdk.OrderReceipt", receipt.getAction());
		assertEquals(PayService.class.getName(), receipt.getComponent().getClassName());
		assertEquals(text[2], receipt.getStringExtra("sequenceNo"));
		// A default of -1 makes a missing extra fail the check instead of passing as 0.
		assertEquals(0, receipt.getIntExtra("smsSendResult", -1));
		assertEquals("SP_FAILED_SMS_SEND_FAILED", receipt.getStringExtra("resultDesc"));
		// A failed send reports nothing to the listener.
		assertTrue(results.isEmpty());
	}

	private static TextSmsParams sms() {
		// Null when nothing has been sent since noSmsYet cleared it.
		return shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
	}

	/** The host reports the last SMS's sent result. */
	private void sendResult(int code) throws Exception {
		// The sent intent is a PendingIntent. Sending it with this code plays the host reporting
		// the result, and idling runs the main-looper handlers before the test asserts.
		sms().getSentIntent().send(app, code, null);
		shadowOf(Looper.getMainLooper()).idle();
	}
}
