/*
 * Checks that the demo list shows five pay items and that clicking each one starts PayMainActivity
 * with that item's amount and product name as intent extras.
 */
package com.weltaro.sdk.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.weltaro.sdk.R;
import com.weltaro.sdk.SdkTestBase;

import org.junit.Test;

/** The demo app's TestActivity. */
public class DemoAppTest extends SdkTestBase {

	@Test
	public void listsFivePayItemsAndTappingOnePaysItsAmountAndProduct() {
		TestActivity demo = launchDemo();
		ListView list = demo.findViewById(R.id.com_weltaro_sdk_test_listview);
		String[] items = {"支付1元", "支付2元", "支付4元", "支付6元", "支付1分"};
		// Amounts are in fen: 100 is 1元 and 1 is 1分, matching the labels above.
		long[] amounts = {100, 200, 400, 600, 1};
		assertEquals(items.length, list.getAdapter().getCount());
		for (int i = 0; i < items.length; i++) {
			TextView item = list.getAdapter().getView(i, null, list).findViewById(R.id.com_weltaro_sdk_test_textview);
			assertEquals(items[i], item.getText().toString());

			shadowOf(list).performItemClick(i);
			// Each started intent is taken off the queue before the next click, so each check sees
			// its own item's intent.
			Intent intent = shadowOf(demo).getNextStartedActivity();
			assertEquals(PayMainActivity.class.getName(), intent.getComponent().getClassName());
			assertEquals(amounts[i], intent.getLongExtra("com.weltaro.sdk.action.productAmount", 0));
			assertEquals("购买" + amounts[i] + "元宝", intent.getStringExtra("com.weltaro.sdk.action.productName"));
		}
	}
}
