package com.weltaro.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.tenpay.android.service.TenpayServiceHelper;
import com.weltaro.sdk.activities.PayMainActivity;
import com.weltaro.sdk.activities.TestActivity;
import com.weltaro.sdk.api.WeltaroSDK;
import com.weltaro.stub.AlipayApp;
import com.weltaro.stub.StubServer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The host's part for every test: a fresh SDK (its singletons are per process on a device, per test
 * here), the device's IMEI, the server stand-in on the manifest's address, and helpers that wait
 * for the SDK's background tasks.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
	public static final String IMEI = "860000000000001";

	protected Application app;
	/** What the game's listener got: code, result */
	protected final List<Object[]> results = new ArrayList<Object[]>();

	@Before
	public void setUpHost() throws Exception {
		// Singletons are cleared through reflection so no state carries over between tests. The
		// field names must match the SDK's own.
		clear(WeltaroSDK.class, "instance");
		clear(com.weltaro.sdk.manager.PaySdkManager.class, "instance");
		clear(com.weltaro.sdk.manager.PaySdkManager.class, "thirdSdks");
		clear(com.weltaro.sdk.h.AccountStore.class, "instance");
		clear(com.weltaro.sdk.receipt.ReceiptDao.class, "instance");
		clear(DeviceInfo.class, "instance");
		set(PayMainActivity.class, "lastPayTime", 0L);
		set(PayMainActivity.class, "payIntervalSeconds", 30);
		app = RuntimeEnvironment.getApplication();
		// Set before the SDK reads device info, so the DeviceInfo rebuilt after the clear above
		// sees this IMEI.
		setImei(IMEI);
		// Started on the address PayApi reads from the manifest, so the SDK's requests reach it.
		StubServer.start(serverUrl(app));
		StubServer.reset();
		AlipayApp.reset();
		TenpayServiceHelper.reset();
	}

	/** The server address setting of the manifest, which the SDK's PayApi reads too. */
	public static String serverUrl(Context context) throws Exception {
		return context.getPackageManager().getApplicationInfo(context.getPackageName(),
				PackageManager.GET_META_DATA).metaData.getString("weltaro_server_url");
	}

	protected void setImei(String imei) {
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(imei);
	}

	/** Runs the main looper until the condition holds (background tasks run on real threads). */
	public static void waitUntil(BooleanSupplier condition) {
		// Gives up after 30 s. Each 10 ms round idles the main looper so that results posted from
		// background threads get delivered.
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** The game starts the demo app, which inits the SDK. */
	protected TestActivity launchDemo() {
		return Robolectric.buildActivity(TestActivity.class).setup().get();
	}

	/** The game pays; the host launches the PayMainActivity that pay started. */
	protected ActivityController<PayMainActivity> pay(Activity game, WeltaroSDK.WeltaroSdkPaymentInfo info) {
		WeltaroSDK.getInstance().pay(game, info, new WeltaroSDK.IWeltaroSdkAPIResultListener<WeltaroSDK.WeltaroSdkPayOrderInfo>() {
			@Override
			public void onSdkResult(int code, WeltaroSDK.WeltaroSdkPayOrderInfo result) {
				results.add(new Object[] {code, result});
			}
		});
		// pay only starts PayMainActivity from the game's activity, so the test builds the screen
		// from that intent.
		Intent intent = shadowOf(game).getNextStartedActivity();
		return Robolectric.buildActivity(PayMainActivity.class, intent).setup();
	}

	protected static WeltaroSDK.WeltaroSdkPaymentInfo payment(long amount) {
		// With amount 100 the description reads "购买100元宝".
		return new WeltaroSDK.WeltaroSdkPaymentInfo("0", "001", "cb-1", amount, "http://game.example/notify", "测试", "购买" + amount + "元宝");
	}

	private static void clear(Class<?> cls, String name) throws Exception {
		set(cls, name, null);
	}

	private static void set(Class<?> cls, String name, Object value) throws Exception {
		Field f = cls.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}
}
