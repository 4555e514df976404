package com.weltaro.sdk.activities;

import static com.weltaro.sdk.SdkTestBase.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import com.weltaro.sdk.R;
import com.weltaro.sdk.api.WeltaroSDK;

import java.util.List;

import org.robolectric.shadows.ShadowDialog;

/** What the activity tests do on the SDK's screens and its result dialogs (log/ResultDialog). */
final class Screens {
	private Screens() {
	}

	/** Waits until the pay screen has logged in, shows its fee answer (pay_tip_ex) and is done with its balance query. */
	static PayMainActivity ready(PayMainActivity screen) {
		// balanceQueryTask is null once the balance query is over. pay_tip_ex shows once the fee
		// answer has arrived.
		waitUntil(() -> screen.balanceQueryTask == null && screen.findViewById(R.id.com_weltaro_sdk_pay_tip_ex).isShown());
		return screen;
	}

	/** The text of the activity's view with this id. */
	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The text of the dialog's view with this id. */
	static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	/** The fail tip of the latest result dialog. */
	static String failTip() {
		return text(ShadowDialog.getLatestDialog(), R.id.com_weltaro_sdk_id_dialog_fail_tip);
	}

	/** The player taps the activity's views with these ids in turn. */
	static void tap(Activity activity, int... ids) {
		for (int id : ids) {
			activity.findViewById(id).performClick();
		}
	}

	/** Taps as {@link #tap} and waits for the result dialog it leads to (a task's progress dialog may come first). */
	static Dialog tapForResult(Activity activity, int... ids) {
		// A dialog that was already on screen before the tap is never taken as the result.
		Dialog before = ShadowDialog.getLatestDialog();
		tap(activity, ids);
		// Only a showing dialog with a title view counts, which skips a progress dialog shown
		// first.
		waitUntil(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.com_weltaro_sdk_id_dialog_title) != null);
		return ShadowDialog.getLatestDialog();
	}

	/** The player taps the result dialog's button. */
	static void close(Dialog dialog) {
		dialog.findViewById(R.id.com_weltaro_sdk_id_dialog_button).performClick();
		// Runs the work the button posts to the main looper before the caller checks the screen
		// and listener.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The listener got one result, 0 with this order number, and the screen finished; returns the order. */
	static WeltaroSDK.WeltaroSdkPayOrderInfo assertPaid(List<Object[]> results, Object orderNo, Activity screen) {
		assertEquals(1, results.size());
		// 0 is the listener's success code. Closing unpaid gives -6.
		assertEquals(0, results.get(0)[0]);
		WeltaroSDK.WeltaroSdkPayOrderInfo order = (WeltaroSDK.WeltaroSdkPayOrderInfo) results.get(0)[1];
		assertEquals(orderNo, order.getOrderNo());
		assertTrue(screen.isFinishing());
		return order;
	}
}
