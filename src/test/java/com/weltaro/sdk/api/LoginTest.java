/*
 * Checks anonymousLogin's listener codes and what AccountStore keeps at slot 0 across calls.
 * login() blocks until the listener fires and stores the code in a field: 0 on success, -1 when
 * the saved or new guest is refused, and -3 when the server is unreachable while an account is
 * saved. On failure the result is null. The tests change the store directly between logins to
 * create each case.
 */
package com.weltaro.sdk.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.weltaro.sdk.SdkTestBase;
import com.weltaro.sdk.h.AccountStore;
import com.weltaro.stub.StubServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

/** WeltaroSDK.anonymousLogin, the game's background login. */
public class LoginTest extends SdkTestBase {
	private int code;

	@Before
	public void init() {
		WeltaroSDK.getInstance().initPlatform(app, "GAME1", false, true, true);
	}

	/** Calls anonymousLogin and waits for its listener: the code goes to {@link #code}. */
	private WeltaroSDK.WeltaroSdkLoginResult login() {
		final List<WeltaroSDK.WeltaroSdkLoginResult> got = new ArrayList<WeltaroSDK.WeltaroSdkLoginResult>();
		// 99 is not a listener code, so a missing callback cannot pass as success.
		code = 99;
		WeltaroSDK.getInstance().anonymousLogin(app, (c, result) -> {
			code = c;
			got.add(result);
		});
		waitUntil(() -> !got.isEmpty());
		return got.get(0);
	}

	@Test
	public void firstCallSavesServersGuestEncryptedAndNextCallLogsInWithIt() throws Exception {
		WeltaroSDK.WeltaroSdkLoginResult guest = login();
		assertEquals(0, code);
		assertNotNull(guest.getUseId());
		assertNotNull(guest.getTicket());
		assertNotNull(guest.getSecretKey());
		AccountStore.Account saved = AccountStore.getInstance(app).loadAccount(0);
		assertEquals(guest.getUseId(), saved.getUserId());
		// Reading as ISO-8859-1 maps every byte to one char, so the check finds the user ID or the
		// word password only if either is stored in clear.
		String raw = new String(Files.readAllBytes(new File(app.getFilesDir(), ".yoypay/account/tourist.act").toPath()),
				StandardCharsets.ISO_8859_1);
		assertFalse(raw.contains(guest.getUseId()) || raw.contains("password"));

		WeltaroSDK.WeltaroSdkLoginResult again = login();
		assertEquals(0, code);
		// The second call logs in with the saved guest and gets the same user and ticket.
		assertEquals(guest.getUseId(), again.getUseId());
		assertEquals(guest.getTicket(), again.getTicket());
	}

	@Test
	public void wrongPasswordOrUnknownSavedAccountIsRemovedAndGivesMinusOne() {
		login();
		AccountStore store = AccountStore.getInstance(app);
		AccountStore.Account saved = store.loadAccount(0);
		// Once the account is saved with a wrong password, the next login fails with -1 and the
		// account is removed.
		saved.setPassword("tampered");
		store.saveAccount(saved);
		assertNull(login());
		assertEquals(-1, code);
		assertNull(store.loadAccount(0));

		// a new guest then; the server forgets it: WRONG_USER
		String next = login().getUseId();
		assertNotEquals(saved.getUserId(), next);
		// Resetting the stub drops the new guest on the server side, so the saved account is now
		// unknown.
		StubServer.reset();
		login();
		assertEquals(-1, code);
		assertNull(store.loadAccount(0));
	}

	@Test
	public void noServerGivesMinusThreeForSavedAccountAndMinusOneForNewGuest() throws Exception {
		login();
		AccountStore store = AccountStore.getInstance(app);
		StubServer.stop();
		try {
			assertNull(login());
			assertEquals(-3, code);
			assertNotNull(store.loadAccount(0));
			// With no saved account, the new-guest request fails and reports -1 instead of -3.
			store.removeAccount(0);
			assertNull(login());
			assertEquals(-1, code);
		} finally {
			// Restarting in finally leaves a running server for later tests.
			StubServer.start(serverUrl(app));
		}
	}
}
