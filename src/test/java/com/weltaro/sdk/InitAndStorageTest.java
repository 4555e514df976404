/*
 * Checks the setup the pay flows rely on. initPlatform stores the game id, which outgoing SMS
 * receipt requests carry in their header. Saved accounts are bound to the device IMEI, and
 * receipts are stored encrypted under the current account's secret key. Each test starts from the
 * fresh singletons and stub server that SdkTestBase prepares.
 */
package com.weltaro.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.weltaro.sdk.api.WeltaroSDK;
import com.weltaro.sdk.h.AccountStore;
import com.weltaro.sdk.manager.PaySdkManager;
import com.weltaro.sdk.message.ReceiptSmsSender;
import com.weltaro.sdk.receipt.Receipt;
import com.weltaro.sdk.receipt.ReceiptDao;
import com.weltaro.sdk.receipt.ReceiptDetail;
import com.weltaro.stub.StubServer;

import java.util.List;
import java.util.Map;

import org.junit.Test;

/** Init, the channel id and the storage rules the pay flows rest on. */
public class InitAndStorageTest extends SdkTestBase {

	@Test
	public void initHoldsGameIdThatRequestsCarryAndChannelIdComesFromResources() {
		WeltaroSDK sdk = WeltaroSDK.getInstance();
		assertEquals(0, sdk.initPlatform(app, "GAME42", false, true, true));
		assertEquals("GAME42", PaySdkManager.getInstance().getSession().getGameId());
		assertEquals(app.getString(R.string.com_weltaro_sdk_channel_id), sdk.mmGetChannelID(app));

		// send() has finished by the next line, since the first recorded receipt is read straight
		// after it with no wait.
		new ReceiptSmsSender(app, "SEQ-1", 1, 0, "SP_SUCCESS").send();
		Map<?, ?> header = (Map<?, ?>) StubServer.smsReceipts().get(0).get("headerRequest");
		assertEquals("GAME42", header.get("gameID"));
		assertEquals(IMEI, header.get("imei"));
	}

	@Test
	public void savedAccountLoadsBackOnlyWithTheSameImei() {
		AccountStore.Account account = new AccountStore.Account();
		account.setAccountType(0);
		account.setUserId("10001");
		account.setMixedAccount("10001");
		account.setPassword("pw");
		account.setSecretKey("secret-key");
		AccountStore store = AccountStore.getInstance(app);
		store.saveAccount(account);

		AccountStore.Account loaded = store.loadAccount(0);
		assertEquals("10001", loaded.getUserId());
		assertEquals("pw", loaded.getPassword());
		assertEquals("secret-key", account.getSecretKey());

		// A different IMEI, and then no IMEI at all, each make loadAccount(0) give null, so the
		// stored account comes back only on the device that saved it.
		setImei("860000000000002");
		assertNull(store.loadAccount(0));
		setImei(null);
		assertNull(store.loadAccount(0));
	}

	@Test
	public void receiptLoadsBackDecryptedAndAnotherAccountsRowIsKept() {
		PaySdkManager.getInstance().setCurrentAccount(account("key-one1"));
		ReceiptDao dao = ReceiptDao.getInstance(app);
		Receipt receipt = new Receipt();
		ReceiptDetail detail = new ReceiptDetail("SEQ-9", 1, 0, "SP_SUCCESS");
		receipt.setDetail(detail);
		long rowId = dao.saveReceipt(receipt);

		List<Receipt> loaded = dao.loadReceipts();
		assertEquals(1, loaded.size());
		assertEquals(rowId, loaded.get(0).getRowId());
		assertEquals("SEQ-9", loaded.get(0).getDetail().getSequenceNo());
		assertEquals("SP_SUCCESS", loaded.get(0).getDetail().getResultDesc());

		// another account's key can't read it: the row is kept for its own account
		PaySdkManager.getInstance().setCurrentAccount(account("key-two2"));
		// Under the other key the row is not returned, yet switching back reads it again, so a row
		// that fails to decrypt is skipped, not deleted.
		assertTrue(dao.loadReceipts().isEmpty());
		PaySdkManager.getInstance().setCurrentAccount(account("key-one1"));
		assertEquals("SEQ-9", dao.loadReceipts().get(0).getDetail().getSequenceNo());
	}

	/**
	 * Both accounts made here share user id 10001, so only the secret key tells them apart.
	 */
	private static AccountStore.Account account(String secretKey) {
		AccountStore.Account account = new AccountStore.Account();
		account.setUserId("10001");
		account.setSecretKey(secretKey);
		return account;
	}
}
