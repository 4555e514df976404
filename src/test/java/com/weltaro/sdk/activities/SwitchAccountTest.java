/*
 * Drives UserLoginActivity as opened from the pay screen and checks how login, register and guest
 * login change the pay screen's user name and balance. openLogin asserts that the switch button is
 * visible and taps it. It then reads the intent the pay screen started and builds the login
 * activity from it by hand, because Robolectric only records started activities. submit fills both
 * fields and waits for the login screen's waiting view to hide, which marks the server's answer.
 * Field checks show toasts, server refusals show a result dialog, and success finishes the login
 * screen.
 */
package com.weltaro.sdk.activities;

import static com.weltaro.sdk.activities.Screens.failTip;
import static com.weltaro.sdk.activities.Screens.ready;
import static com.weltaro.sdk.activities.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.weltaro.sdk.R;
import com.weltaro.sdk.SdkTestBase;
import com.weltaro.sdk.manager.PaySdkManager;
import com.weltaro.stub.StubServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The pay screen's switch-user button opens UserLoginActivity. */
public class SwitchAccountTest extends SdkTestBase {

	private UserLoginActivity openLogin(PayMainActivity screen) {
		View button = screen.findViewById(R.id.com_weltaro_sdk_switch_user_btn);
		assertEquals(View.VISIBLE, button.getVisibility());
		button.performClick();
		Intent intent = shadowOf(screen).getNextStartedActivity();
		assertEquals(UserLoginActivity.class.getName(), intent.getComponent().getClassName());
		// setup() runs create, start and resume, so the views exist before submit touches them.
		return Robolectric.buildActivity(UserLoginActivity.class, intent).setup().get();
	}

	/** Fills the fields, taps the button and waits for the server's answer. */
	private static void submit(UserLoginActivity login, String account, String password, int button) {
		((EditText) login.findViewById(R.id.com_weltaro_sdk_id_ID_EDIT_ACCOUNT)).setText(account);
		((EditText) login.findViewById(R.id.com_weltaro_sdk_id_ID_EDIT_PWD)).setText(password);
		tap(login, button);
		// The wait also returns at once when the waiting view never showed, as happens for empty
		// fields.
		waitUntil(() -> login.findViewById(R.id.com_weltaro_sdk_waiting_view).getVisibility() != View.VISIBLE);
	}

	private static void tap(UserLoginActivity login, int button) {
		// performClick fires even on a hidden view, so visibility is asserted first.
		assertEquals(View.VISIBLE, login.findViewById(button).getVisibility());
		login.findViewById(button).performClick();
	}

	@Test
	public void loginScreenRefusesEmptyFieldsUnknownUserAndWrongPassword() {
		PayMainActivity screen = ready(pay(launchDemo(), payment(100)).get());
		// The pay screen starts logged in as a guest; that name is reused below as an account the
		// server knows.
		String guest = text(screen, R.id.com_weltaro_sdk_tv_username);
		UserLoginActivity login = openLogin(screen);
		int loginButton = R.id.com_weltaro_sdk_id_ID_BTN_LOGIN, registerButton = R.id.com_weltaro_sdk_id_ID_BTN_REGISTER;

		// Both buttons run the same empty-field checks, account first and then password.
		for (int button : new int[] {loginButton, registerButton}) {
			submit(login, "", "", button);
			assertEquals("账号不能为空", ShadowToast.getTextOfLatestToast());
			submit(login, "alice", "", button);
			assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
		}
		submit(login, "nobody", "secret", loginButton);
		assertEquals("账号不存在，请重新输入", failTip());
		// The guest's name is a known account, so a bad password gets the password error instead
		// of the unknown-account error.
		submit(login, guest, "wrong", loginButton);
		assertEquals("密码错误，请重新输入", failTip());
		// A refusal keeps the login screen open and leaves the pay screen's user unchanged.
		assertFalse(login.isFinishing());
		assertEquals(guest, text(screen, R.id.com_weltaro_sdk_tv_username));
	}

	@Test
	public void registerLoginAndTouristLoginSwitchThePayScreensUser() {
		PayMainActivity screen = ready(pay(launchDemo(), payment(100)).get());
		String guest = text(screen, R.id.com_weltaro_sdk_tv_username);

		UserLoginActivity login = openLogin(screen);
		// Register logs the new account in and finishes the login screen. The pay screen then
		// queries the balance again, and a new account has 0.
		submit(login, "alice", "secret", R.id.com_weltaro_sdk_id_ID_BTN_REGISTER);
		assertTrue(login.isFinishing());
		waitUntil(() -> "alice".equals(text(screen, R.id.com_weltaro_sdk_tv_username)) && screen.balanceQueryTask == null);
		assertEquals("0 元宝", text(screen, R.id.com_weltaro_sdk_tv_balance));

		// 2500 is credited and then shown as 250, so the displayed balance is the credited amount
		// divided by 10.
		StubServer.credit(PaySdkManager.getInstance().getCurrentAccount().getUserId(), 2500);
		login = openLogin(screen);
		submit(login, "alice", "secret", R.id.com_weltaro_sdk_id_ID_BTN_LOGIN);
		assertTrue(login.isFinishing());
		waitUntil(() -> "250 元宝".equals(text(screen, R.id.com_weltaro_sdk_tv_balance)));
		assertEquals("alice", text(screen, R.id.com_weltaro_sdk_tv_username));

		// a registered user may go back to the saved guest
		login = openLogin(screen);
		// Guest login ignores the fields, so they are left empty. The screen goes back to the
		// saved guest and its zero balance.
		submit(login, "", "", R.id.com_weltaro_sdk_id_ID_BTN_TUORIST_LOGIN);
		assertTrue(login.isFinishing());
		waitUntil(() -> guest.equals(text(screen, R.id.com_weltaro_sdk_tv_username)) && screen.balanceQueryTask == null);
		assertEquals("0 元宝", text(screen, R.id.com_weltaro_sdk_tv_balance));
	}
}
