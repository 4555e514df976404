/*
 * Runs PayService under Robolectric with intents shaped like the SDK's own receipt intents, then
 * checks two places: the local ReceiptDao store and what StubServer recorded. Before each test the
 * SDK is initialised and an anonymous login is completed, because the receipts sent to the server
 * carry the logged-in user's ID in their header. The first test passes an SMS receipt and an order
 * receipt through one running service. The second stops the stub server and advances the main
 * looper past the retry delay, so the stored receipt is sent after the server returns. The @After
 * hook destroys whichever service the test built.
 */
package com.weltaro.sdk.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.weltaro.sdk.SdkTestBase;
import com.weltaro.sdk.api.WeltaroSDK;
import com.weltaro.sdk.manager.PaySdkManager;
import com.weltaro.sdk.receipt.ReceiptDao;
import com.weltaro.stub.StubServer;

import java.time.Duration;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

/** PayService stores each receipt, sends it to the server, deletes it once sent, retries while the server is down. */
public class ReceiptServiceTest extends SdkTestBase {

	private ServiceController<PayService> service;
	private ReceiptDao dao;

	/** The game logs in (the receipts are keyed and sent with the logged-in account). */
	@Before
	public void logIn() {
		WeltaroSDK.getInstance().initPlatform(app, "GAME42", false, true, true);
		WeltaroSDK.getInstance().anonymousLogin(app, (code, result) -> {
		});
		// The login listener is ignored, so the test polls until the account is set. The userID
		// assertion on the SMS receipt's header reads this account.
		waitUntil(() -> PaySdkManager.getInstance().getCurrentAccount() != null);
		// The tests treat a null from loadReceipts as an empty store, meaning every receipt was
		// sent and deleted.
		dao = ReceiptDao.getInstance(app);
	}

	@After
	public void stopService() {
		// Null when a test failed before it built the service.
		if (service != null) {
			service.destroy();
		}
	}

	@Test
	public void smsAndOrderReceiptsReachServerAndAreDeleted() {
		// create() and then startCommand with start id 1. The second intent reuses the same
		// controller via withIntent with start id 2, so both receipts go through one running
		// instance.
		service = Robolectric.buildService(PayService.class, smsReceipt("SEQ-1", 1, 0, "SP_FAILED_SMS_SEND_FAILED"))
				.create().startCommand(0, 1);
		service.withIntent(orderReceipt("ORDER-1", "TRADE-1")).startCommand(0, 2);
		// The store empties only after both receipts are sent and deleted, so both server lists
		// are filled by now.
		waitUntil(() -> dao.loadReceipts() == null);

		assertEquals(1, StubServer.smsReceipts().size());
		Map<String, Object> sms = StubServer.smsReceipts().get(0);
		assertEquals("SEQ-1", sms.get("sequenceNo"));
		// The stub keeps numbers as Long, so the int extras smsSendResult 0 and receiptType 1 are
		// compared as 0L and 1L. resultDesc comes back under the key failedDesc.
		assertEquals(0L, sms.get("smsSendResult"));
		assertEquals(1L, sms.get("type"));
		assertEquals("SP_FAILED_SMS_SEND_FAILED", sms.get("failedDesc"));
		String userId = PaySdkManager.getInstance().getCurrentAccount().getUserId();
		// The header's userID must match the account logged in by logIn.
		assertEquals(userId, ((Map<?, ?>) sms.get("headerRequest")).get("userID"));

		assertEquals(1, StubServer.orderReceipts().size());
		Map<String, Object> order = StubServer.orderReceipts().get(0);
		assertEquals("ORDER-1", order.get("orderID"));
		assertEquals("TRADE-1", order.get("thirdpartyOrderID"));
		assertEquals(100L, order.get("payAmount"));
		assertEquals("SUCCESS", order.get("status"));
		assertEquals("ALIPAY_SDK", order.get("platform"));
	}

	@Test
	public void receiptStaysStoredWhileServerIsDownAndIsSentOnceItIsBack() throws Exception {
		// With the server down every send fails, so the receipt must stay in the DAO.
		StubServer.stop();
		service = Robolectric.buildService(PayService.class, orderReceipt("ORDER-2", "TRADE-2"))
				.create().startCommand(0, 1);
		// six tries 2 s apart, then the service's handler schedules the next round 15 s later
		waitUntil(() -> shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis() > 0);
		// Still one stored receipt after all the tries, so retrying does not add copies.
		assertEquals(1, dao.loadReceipts().size());
		assertEquals("ORDER-2", dao.loadReceipts().get(0).getDetail().getOrderId());

		StubServer.start(serverUrl(app));
		// Advancing the looper by 15 s runs the scheduled round, this time against the restarted
		// server.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
		waitUntil(() -> dao.loadReceipts() == null);
		assertEquals(1, StubServer.orderReceipts().size());
		assertEquals("ORDER-2", StubServer.orderReceipts().get(0).get("orderID"));
		// An order receipt must not arrive as an SMS receipt.
		assertTrue(StubServer.smsReceipts().isEmpty());
	}

	/** As PayController.sendReceiptService puts it. */
	private Intent smsReceipt(String sequenceNo, int receiptType, int smsSendResult, String resultDesc) {
		Intent intent = new Intent(app, PayService.class);
		intent.putExtra("sequenceNo", sequenceNo);
		intent.putExtra("receiptType", receiptType);
		intent.putExtra("smsSendResult", smsSendResult);
		intent.putExtra("resultDesc", resultDesc);
		// This is the same action the order receipt uses, so the service tells the two kinds apart
		// by their extras.
		intent.setAction("com.weltaro.sdk.OrderReceipt");
		return intent;
	}

	/** As PayController.sendOrderReceipt puts it (a third-party SDK's paid order). */
	private Intent orderReceipt(String orderId, String thirdOrderId) {
		Intent intent = new Intent(app, PayService.class);
		intent.putExtra("class", 1);
		intent.putExtra("platform", "ALIPAY_SDK");
		intent.putExtra("gameID", "GAME42");
		intent.putExtra("orderID", orderId);
		// Put as a long extra; the server records it as 100L.
		intent.putExtra("payAmount", 100L);
		intent.putExtra("status", "SUCCESS");
		intent.putExtra("thirdpartyOrderID", thirdOrderId);
		intent.putExtra("callbackInfo", "cb-1");
		intent.putExtra("payUrl", "http://game.example/notify");
		intent.setAction("com.weltaro.sdk.OrderReceipt");
		return intent;
	}
}
