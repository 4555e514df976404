/*
 * Registers GamePaySdk, a ThirdSDK whose pay() keeps the order and listener the pay screen passes
 * in instead of paying, so each test can answer later through the captured listener.
 * StubServer.takeThirdSdk makes the server's pay models pick this SDK, so the pay screen hands the
 * order straight to it. Without that call the normal pay screen shows and pay() is never reached.
 * The success test then feeds the receipt intent the screen started into a hand-built PayService
 * and checks the fields the server got.
 */
package com.weltaro.sdk.activities;

import static com.weltaro.sdk.activities.Screens.assertPaid;
import static com.weltaro.sdk.activities.Screens.close;
import static com.weltaro.sdk.activities.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;

import com.weltaro.sdk.R;
import com.weltaro.sdk.SdkTestBase;
import com.weltaro.sdk.api.WeltaroSDK;
import com.weltaro.sdk.third.ThirdListenner;
import com.weltaro.sdk.third.ThirdPayOrder;
import com.weltaro.sdk.third.ThirdSDK;
import com.weltaro.stub.StubServer;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

/** A third-party SDK the game registers, picked by the server's pay models. */
public class ThirdSdkPayTest extends SdkTestBase {
	/**
	 * The third-party notify URL given to the server and expected back in the order.
	 */
	private static final String NOTIFY = "http://third.example/notify";

	/** The game's own SDK: it keeps what the pay screen hands it and answers later. */
	static class GamePaySdk extends ThirdSDK {
		ThirdPayOrder order;
		ThirdListenner listener;

		GamePaySdk() {
			super("GAMEPAY");
			setDependUpload(true);
		}

		@Override
		public boolean supportFeePoint(long payFee) {
			// Accepting every fee keeps the 600 payment on this SDK.
			return true;
		}

		@Override
		public void close() {
		}

		@Override
		public int pay(Context context, ThirdPayOrder payOrder, ThirdListenner listenner) {
			order = payOrder;
			listener = listenner;
			// Returns SUCCESS at once without calling the listener; the tests call it themselves.
			return SUCCESS;
		}
	}

	private final GamePaySdk sdk = new GamePaySdk();

	private PayMainActivity payWithThirdSdk() {
		TestActivity game = launchDemo();
		// Registered after launch but before pay, so the screen can choose it.
		WeltaroSDK.getInstance().registerThirdSdk(sdk);
		StubServer.takeThirdSdk("GAMEPAY", NOTIFY);
		PayMainActivity screen = pay(game, payment(600)).get();
		// The screen reaches pay() asynchronously, so the test waits until the order has been
		// captured.
		waitUntil(() -> sdk.order != null);
		return screen;
	}

	@Test
	public void sdkGetsTheGamesOrderAndItsSuccessReachesListenerAndServer() {
		PayMainActivity screen = payWithThirdSdk();
		ThirdPayOrder order = sdk.order;
		assertEquals("WELTARO_000_SDKDEMO", order.getGameID());
		assertNotNull(order.getOrderID());
		assertEquals(600, order.getPayAmount());
		assertEquals("cb-1", order.getCallbackInfo());
		assertEquals("http://game.example/notify", order.getPayUrl());
		assertEquals(NOTIFY, order.getThirdNotifyUrl());

		// Success for amount 600 with third-party order ID T-77, which comes back as
		// thirdpartyOrderID in the receipt.
		sdk.listener.onThirdPayResult(ThirdSDK.SUCCESS, 600, order, sdk, null, "T-77");
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("提示信息", text(dialog, R.id.com_weltaro_sdk_id_dialog_title));
		assertEquals("操作完成", text(dialog, R.id.com_weltaro_sdk_id_dialog_result_text));
		assertEquals("支付请求提交成功!", text(dialog, R.id.com_weltaro_sdk_id_dialog_fail_tip));

		Intent receipt;
		// Skips other started services until it finds the one whose action marks a receipt.
		do {
			receipt = shadowOf(app).getNextStartedService();
		} while (!"com.weltaro.sdk.OrderReceipt".equals(receipt.getAction()));
		// Robolectric does not run started services, so the receipt intent is fed to a PayService
		// built by hand.
		ServiceController<PayService> service = Robolectric.buildService(PayService.class, receipt).create().startCommand(0, 1);
		waitUntil(() -> !StubServer.orderReceipts().isEmpty());
		// Destroyed here because this test has no @After hook for it.
		service.destroy();
		Map<String, Object> sent = StubServer.orderReceipts().get(0);
		assertEquals(order.getOrderID(), sent.get("orderID"));
		assertEquals("WELTARO_000_SDKDEMO", sent.get("gameID"));
		// The server side records the amount as Long.
		assertEquals(600L, sent.get("payAmount"));
		assertEquals("SUCCESS", sent.get("status"));
		assertEquals("GAMEPAY", sent.get("platform"));
		assertEquals("T-77", sent.get("thirdpartyOrderID"));
		assertEquals("cb-1", sent.get("callbackInfo"));
		assertEquals("http://game.example/notify", sent.get("payUrl"));

		// The listener is told only after the dialog closes.
		close(dialog);
		assertPaid(results, order.getOrderID(), screen);
	}

	@Test
	public void noPayModelFromServerShowsThePayScreen() {
		TestActivity game = launchDemo();
		WeltaroSDK.getInstance().registerThirdSdk(sdk);
		PayMainActivity screen = Screens.ready(pay(game, payment(600)).get());
		// main_1 being shown means the normal pay screen is up and pay() never ran.
		assertTrue(screen.findViewById(R.id.com_weltaro_sdk_main_1).isShown());
		assertEquals(null, sdk.order);
	}

	@Test
	public void sdkFailureShowsItsTip() {
		PayMainActivity screen = payWithThirdSdk();
		// PAY_CANCELLED with a message. The tip joins a fixed prefix and the SDK's message with |.
		sdk.listener.onThirdPayResult(ThirdSDK.PAY_CANCELLED, 0, sdk.order, sdk, "用户取消", null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(screen.getString(R.string.com_weltaro_sdk_str_pay_fail), text(dialog, R.id.com_weltaro_sdk_id_dialog_title));
		assertEquals("取消支付|用户取消", text(dialog, R.id.com_weltaro_sdk_id_dialog_fail_tip));
		close(dialog);
		assertTrue(screen.isFinishing());
		// A failure finishes the screen without calling the listener.
		assertTrue(results.isEmpty());
	}
}
