/*
 * Builds an order id from the payer, the current epoch milliseconds and a four-digit random
 * number, joined by hyphens, as in "u42-<millis>-0042".
 */
package com.weltaro.sdk.log;

import android.content.Context;

import com.weltaro.sdk.h.AccountStore;
import com.weltaro.sdk.manager.PaySdkManager;

import java.util.UUID;

public class OrderIdGenerator {

	public static String generateOrderId(Context context) {
		String orderId = null;
		String payerId = null;
		AccountStore.Account account = PaySdkManager.getInstance().getCurrentAccount();
		if(account != null) {
			payerId = account.getUserId();
		}
		// With no current account or no user id, the first six characters of a random UUID are
		// used as the payer.
		if(payerId == null) {
			payerId = UUID.randomUUID().toString().substring(0, 6);
		}
		orderId = payerId;
		orderId += "-" + System.currentTimeMillis();
		
		// Math.random() is below 1, so value is 0 to 9999, and %04d pads it, turning 42 into 0042.
		int value = (int) (Math.random() * 10000);
		if(value < 0) {
			value = 0;
		}
		
		value %= 10000;
		orderId += String.format("-%04d", value);
		
		return orderId;
	}
}
