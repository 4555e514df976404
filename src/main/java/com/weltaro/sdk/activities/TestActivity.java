/*
 * Test screen that lists payment entries and starts an SDK call for the tapped row. Each row
 * carries a static id from nextId through DemoItemAdapter.getItemId, so onItemClick dispatches on
 * that id rather than on the position. onCreate fills the list and then initializes the SDK
 * platform. Each branch builds a WeltaroSdkPaymentInfo and pays, or works on AccountStore or
 * anonymous login, passing a listener that receives this activity.
 */
package com.weltaro.sdk.activities;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.weltaro.sdk.api.WeltaroSDK;
import com.weltaro.sdk.h.AccountStore;
import com.weltaro.sdk.log.WeltaroLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TestActivity extends Activity implements Parcelable, AdapterView.OnItemClickListener {
	/**
	 * Passed as the fifth WeltaroSdkPaymentInfo argument in every payment branch.
	 */
	static public final String nullString = null;

	/**
	 * Pre-increments the counter, so the first id returned is 1.
	 */
	static private long nextId() {
		return ++idCounter;
	}

	/**
	 * Static initializers run in text order, so idCounter is 0 before the finals below call
	 * nextId: guestLogoutId becomes 1, pay1YuanId 4, pay1FenId 6 and spareId 11.
	 */
	public static long idCounter = 0;
	private static final Long guestLogoutId = nextId();
	private static final Long accountLogoutId = nextId();
	private static final Long anonymousLoginId = nextId();
	private static final Long pay1YuanId = nextId();
	private static final Long pay2YuanId = nextId();
	private static final Long pay1FenId = nextId();
	private static final Long pay100GoldId = nextId();
	private static final Long pay400GoldId = nextId();
	private static final Long pay600GoldId = nextId();
	private static final Long pay500GoldId = nextId();
	private static final Long spareId = nextId();
	Resources resources;
	String packageName;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		resources = getResources();
		packageName = getPackageName();
		super.onCreate(savedInstanceState);
		final int layoutId = resources.getIdentifier(
				"com_weltaro_sdk_test_layout", "layout",
				packageName);
		setContentView(layoutId);
		
		System.out.println(packageName);

		final int listviewId = resources.getIdentifier(
					"com_weltaro_sdk_test_listview", "id",
					packageName);
		
		
		final ListView listView = (ListView) this
				.findViewById(listviewId);
		DemoItemAdapter adapter = new DemoItemAdapter(this);

		// Five rows are shown, and their list order differs from the id order; the row labeled
		// 支付4元 carries pay400GoldId.
		adapter.addItem(pay1YuanId, "支付1元");
		adapter.addItem(pay2YuanId, "支付2元");
		adapter.addItem(pay400GoldId, "支付4元");
		adapter.addItem(pay600GoldId, "支付6元");
		adapter.addItem(pay1FenId, "支付1分");

		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		// Runs after the list and its click listener are set up.
		WeltaroSDK.getInstance().initPlatform(this, "WELTARO_000_SDKDEMO", true,
				true, true);
	}

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		WeltaroLog.logInfo("onItemClick() position=" + position + "id=" + id);
		// id is a long and each constant is a Long, so each comparison unboxes the constant and
		// compares numbers.
		if (id == pay1YuanId) {
			// The amount is the labeled yuan value times 100: 支付1元 passes 100 and 支付1分 passes 1.
			WeltaroSDK.WeltaroSdkPaymentInfo paymentInfo = new WeltaroSDK.WeltaroSdkPaymentInfo(
					"0", "001", "", 100, nullString, "测试1元代码", "购买100元宝");
			Pay1YuanResultListener orderNoResultListener = new Pay1YuanResultListener(
					this);
			WeltaroSDK.getInstance().pay(this, paymentInfo,
					orderNoResultListener);
		}else if(id == pay2YuanId){
			WeltaroSDK.WeltaroSdkPaymentInfo paymentInfo = new WeltaroSDK.WeltaroSdkPaymentInfo(
					"0", "001", "", 200, nullString, "测试2元代码", "购买200元宝");
			Pay2YuanResultListener orderNoResultListener = new Pay2YuanResultListener(
					this);
			WeltaroSDK.getInstance().pay(this, paymentInfo,
					orderNoResultListener);
		}
		else if(id == pay1FenId){
			WeltaroSDK.WeltaroSdkPaymentInfo paymentInfo = new WeltaroSDK.WeltaroSdkPaymentInfo(
					"0", "001", "", 1, nullString, "测试1分钱代码", "购买1元宝");
			Pay1FenResultListener orderNoResultListener = new Pay1FenResultListener(
					this);
			WeltaroSDK.getInstance().pay(this, paymentInfo,
					orderNoResultListener);
		}else if (id == pay500GoldId) {
			WeltaroSDK.WeltaroSdkPaymentInfo paymentInfo = new WeltaroSDK.WeltaroSdkPaymentInfo(
					"0", "", "", 500, nullString, "", "购买500金币");
			Pay500GoldResultListener orderNoResultListener = new Pay500GoldResultListener(
					this);
			WeltaroSDK.getInstance().pay(this, paymentInfo,
					orderNoResultListener);
		} else if (id == pay600GoldId) {
			WeltaroSDK.WeltaroSdkPaymentInfo paymentInfo = new WeltaroSDK.WeltaroSdkPaymentInfo(
					"0", "", "", 600, nullString, "", "购买600元宝");
			Pay600GoldResultListener orderNoResultListener = new Pay600GoldResultListener(
					this);
			WeltaroSDK.getInstance().pay(this, paymentInfo,
					orderNoResultListener);
		} else if (id == pay400GoldId) {
			WeltaroSDK.WeltaroSdkPaymentInfo paymentInfo = new WeltaroSDK.WeltaroSdkPaymentInfo(
					"0", "", "", 400, nullString, "", "购买400元宝");
			Pay400GoldResultListener orderNoResultListener = new Pay400GoldResultListener(
					this);
			WeltaroSDK.getInstance().pay(this, paymentInfo,
					orderNoResultListener);
		} else if (id == pay100GoldId) {
			WeltaroSDK.WeltaroSdkPaymentInfo paymentInfo = new WeltaroSDK.WeltaroSdkPaymentInfo(
					"0", "", "", 100, nullString, "", "购买100元宝");
			Pay100GoldResultListener orderNoResultListener = new Pay100GoldResultListener(
					this);
			WeltaroSDK.getInstance().pay(this, paymentInfo,
					orderNoResultListener);
		} else if (id == guestLogoutId) {
			// Removes the AccountStore entry for 0 here and for 1 in the next branch, then shows a
			// toast.
			AccountStore.getInstance(this).removeAccount(0);
			Toast.makeText(this, "删除游客账户", Toast.LENGTH_SHORT).show();
		} else if (id == accountLogoutId) {
			AccountStore.getInstance(this).removeAccount(1);
			Toast.makeText(this, "删除注册账户", Toast.LENGTH_SHORT).show();
		} else if (id == anonymousLoginId) {
			WeltaroSDK.getInstance().anonymousLogin(this,
					new LoginResultToastListener(this));
		}
	}

	private class DemoItemAdapter extends BaseAdapter {

		/**
		 * Each entry maps "id" to its Long id and "text" to its label; addItem is the only writer.
		 */
		List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();

		LayoutInflater inflater;

		public DemoItemAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		private void addItem(Long id, String name) {
			Map<String, Object> item = new HashMap<String, Object>();
			item.put("id", id);
			item.put("text", name);
			items.add(item);
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself; clicks dispatch on getItemId instead.
			return position;
		}

		@Override
		public long getItemId(int position) {
			// The "id" value is always a Long put there by addItem, so this cast and unboxing hold
			// for every row.
			return (Long) items.get(position).get("id");
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView label;
			// The first inflation stores the TextView as the tag, and reused rows read it back
			// without calling findViewById again.
			if (null == convertView) {
				final int layoutId = resources.getIdentifier(
						"com_weltaro_sdk_test_listitem_layout", "layout",
						packageName);
				convertView = inflater.inflate(layoutId, null);
				final int textviewId = resources.getIdentifier(
						"com_weltaro_sdk_test_textview", "id",
						packageName);
				label = (TextView) convertView.findViewById(textviewId);
				convertView
						.setTag(label);
			} else {
				label = (TextView) convertView.getTag();
			}
			label.setText((String) items.get(position).get("text"));
			return convertView;
		}

	}

	@Override
	public int describeContents() {
		// Returns 0 because no file-descriptor contents are flagged.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {

	}
}
