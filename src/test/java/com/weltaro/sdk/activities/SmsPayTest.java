package com.weltaro.sdk.activities;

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

import com.weltaro.sdk.SdkTestBase;
import com.weltaro.sdk.api.WeltaroSDK;
import com.weltaro.stub.ChannelDesk;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager.TextSmsParams;
import org.robolectric.shadows.ShadowToast;

/** Job 4: fast pay through the carriers' SMS channels. */
public class SmsPayTest extends SdkTestBase {

	@Before
	public void noSmsYet() {
		shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
	}

	@Test
	public void channelsSendOneSmsEachAsSentResultsArriveThenResult100AndListenerGetsOrder() throws Exception {
		ChannelDesk.offer("SP", "SHUYOUTONG");
		PayMainActivity a = ready(pay(launchDemo(), payment(100)).get());
		view(a, "com_weltaro_sdk_fast_pay_btn").performClick();
		waitUntil(() -> sms() != null && view(a, "com_weltaro_sdk_waiting_view").isShown());
		assertEquals("10660001", sms().getDestinationAddress());
		String spText = sms().getText();

		sendResult(Activity.RESULT_OK);
		waitUntil(() -> "10660002".equals(sms().getDestinationAddress()) && view(a, "com_weltaro_sdk_waiting_view").isShown());
		assertNull(ShadowDialog.getLatestDialog());

		sendResult(Activity.RESULT_OK);
		assertTrue(dialogText("com_weltaro_sdk_id_dialog_result_text").startsWith("支付短信已提交！"));
		String orderNo = dialogText("com_weltaro_sdk_id_dialog_order_number");
		assertEquals("WTSP#P100#" + orderNo + "-0", spText);
		assertEquals("WTSYT#P100#" + orderNo + "-1", sms().getText());
		assertTrue(results.isEmpty());
		dialogView("com_weltaro_sdk_id_dialog_button").performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertPaid(results, orderNo, a);
	}

	@Test
	public void askedPhoneNumberIsCheckedAndSentAndFailedSendShowsDialogAndQueuesReceipt() throws Exception {
		ChannelDesk.offer("SP");
		ChannelDesk.spPhoneMode("1");
		PayMainActivity a = ready(pay(launchDemo(), payment(100)).get());
		view(a, "com_weltaro_sdk_fast_pay_btn").performClick();
		waitUntil(() -> view(a, "com_weltaro_sdk_pay_input_phoneno").isShown());
		assertEquals("请输入您的手机号码：", ((TextView) view(a, "com_weltaro_sdk_pay_input_tip")).getText().toString());
		TextView number = (TextView) view(a, "com_weltaro_sdk_pay_phoneno_edittext");
		View confirm = view(a, "com_weltaro_sdk_pay_phoneno_confirm");
		String[][] wrong = { { "", "手机号码不能为空" }, { "1381234567", "手机号码位数有误，请输入11位手机号码!" },
				{ "12812345678", "您输入的手机号格式有误，请重新输入" } };
		for (String[] w : wrong) {
			number.setText(w[0]);
			confirm.performClick();
			assertEquals(w[1], ShadowToast.getTextOfLatestToast());
		}
		number.setText("1381234567x");
		confirm.performClick();
		assertEquals("请输入正确手机号码", dialogText("com_weltaro_sdk_id_dialog_fail_tip"));
		assertNull(sms());

		number.setText("13812345678");
		confirm.performClick();
		waitUntil(() -> sms() != null && view(a, "com_weltaro_sdk_waiting_view").isShown());
		assertFalse(view(a, "com_weltaro_sdk_pay_input_phoneno").isShown());
		String[] text = sms().getText().split("#");
		assertEquals("13812345678", text[3]);

		while (shadowOf(app).getNextStartedService() != null) { // the pay screen's own PayService start
		}
		sendResult(SmsManager.RESULT_ERROR_GENERIC_FAILURE);
		assertEquals("支付短信发送失败！", dialogText("com_weltaro_sdk_id_dialog_fail_tip"));
		Intent receipt = shadowOf(app).getNextStartedService();
		assertEquals("com.weltaro.sdk.OrderReceipt", receipt.getAction());
		assertEquals(PayService.class.getName(), receipt.getComponent().getClassName());
		assertEquals(text[2], receipt.getStringExtra("sequenceNo"));
		assertEquals(0, receipt.getIntExtra("smsSendResult", -1));
		assertEquals("SP_FAILED_SMS_SEND_FAILED", receipt.getStringExtra("resultDesc"));
		assertTrue(results.isEmpty());
	}

	/** The pay screen, once its login, fee and balance queries are done. */
	static PayMainActivity ready(PayMainActivity a) {
		waitUntil(() -> a.balanceQueryTask == null && view(a, "com_weltaro_sdk_pay_tip_ex").isShown());
		return a;
	}

	private static TextSmsParams sms() {
		return shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
	}

	/** The host reports the last SMS's sent result. */
	private void sendResult(int code) throws Exception {
		sms().getSentIntent().send(app, code, null);
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void assertPaid(java.util.List<Object[]> results, String orderNo, Activity a) {
		assertEquals(1, results.size());
		assertEquals(0, results.get(0)[0]);
		assertEquals(orderNo, ((WeltaroSDK.WeltaroSdkPayOrderInfo) results.get(0)[1]).getOrderNo());
		assertTrue(a.isFinishing());
	}

	static View view(Activity a, String name) {
		return a.findViewById(a.getResources().getIdentifier(name, "id", a.getPackageName()));
	}

	static View dialogView(String name) {
		Dialog d = ShadowDialog.getLatestDialog();
		return d.getWindow().findViewById(d.getContext().getResources().getIdentifier(name, "id", d.getContext().getPackageName()));
	}

	static String dialogText(String name) {
		return ((TextView) dialogView(name)).getText().toString();
	}
}
