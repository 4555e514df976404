package com.weltaro.sdk.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.weltaro.sdk.SdkTestBase;
import com.weltaro.sdk.activities.PayMainActivity;
import com.weltaro.sdk.activities.TestActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * The demo app's start: mvn -B -q test -Dtest=DemoStart [-Ditem=支付2元]
 * It does the host's part and no more. SdkTestBase starts the server stand-in on the address of the
 * manifest's weltaro_server_url and gives the device an IMEI; here Android's part: launch the app,
 * tap a list item, launch the pay screen that pay started, wait for its login, fee and balance answers.
 */
public class DemoStart extends SdkTestBase {

	@Test
	public void start() {
		// as a launcher starts the app: ACTION_MAIN + CATEGORY_LAUNCHER on the manifest's launcher activity
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// setup() runs create, start, resume and visible, so the list's rows exist before they are
		// read.
		TestActivity demo = Robolectric.buildActivity(TestActivity.class, launch).setup().get();

		ListView list = find(demo, "com_weltaro_sdk_test_listview");
		// With no -Ditem, or a text that matches no row, row 0 is tapped; if several rows match,
		// the last one wins.
		int tap = 0;
		System.out.println("TestActivity:");
		// Only rows the ListView has laid out as children are listed and can be chosen.
		for (int i = 0; i < list.getChildCount(); i++) {
			String text = ((TextView) list.getChildAt(i)).getText().toString();
			System.out.println("  " + text);
			if (text.equals(System.getProperty("item"))) {
				tap = i;
			}
		}
		System.out.println("tap: " + ((TextView) list.getChildAt(tap)).getText());
		list.performItemClick(list.getChildAt(tap), tap, list.getItemIdAtPosition(tap));

		// The click does not launch the pay screen; its intent is taken from the started-activity
		// queue and only created, so the watcher can be attached before start and resume.
		ActivityController<PayMainActivity> controller = Robolectric.buildActivity(PayMainActivity.class,
				shadowOf(demo).getNextStartedActivity()).create();
		PayMainActivity pay = controller.get();
		// the balance query starts when the fee answer comes: a balance shown after the fee tip is its answer
		final TextView feeTip = find(pay, "com_weltaro_sdk_pay_tip_ex");
		// An array, so the anonymous watcher can set a flag the lambda below reads.
		final boolean[] balanceAnswered = {false};
		TextView balance = find(pay, "com_weltaro_sdk_tv_balance");
		balance.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void afterTextChanged(Editable s) {
				// |= keeps the flag once set; a balance change while the fee tip is still empty
				// does not count.
				balanceAnswered[0] |= feeTip.length() > 0;
			}
		});
		controller.start().postCreate(null).resume().visible();
		waitUntil(() -> balanceAnswered[0]);

		System.out.println("PayMainActivity:");
		String[][] shown = {{"product", "com_weltaro_sdk_tv_pay_name"}, {"price", "com_weltaro_sdk_tv_price"},
				{"user", "com_weltaro_sdk_tv_username"}, {"balance", "com_weltaro_sdk_tv_balance"},
				{"pay tip", "com_weltaro_sdk_pay_tip"}, {"fee tip", "com_weltaro_sdk_pay_tip_ex"},
				{"button", "com_weltaro_sdk_switch_user_btn"}, {"button", "com_weltaro_sdk_fast_pay_btn"},
				{"button", "com_weltaro_sdk_more_pay_btn"}};
		for (String[] view : shown) {
			TextView text = find(pay, view[1]);
			System.out.println("  " + view[0] + ": " + text.getText());
		}
	}

	/**
	 * Looks views up by resource name in the activity's package; an unknown name gives identifier
	 * 0.
	 */
	private static <T extends View> T find(Activity activity, String name) {
		return activity.findViewById(activity.getResources().getIdentifier(name, "id", activity.getPackageName()));
	}
}
