/*
 * Fetches the account balance and shows it. The background step calls PayApi.queryBalance.
 * onPostExecute then clears the activity's balanceQueryTask reference. On success it writes the
 * amount plus a unit string into the balance view, saves the amount in PaySdkManager and refreshes
 * the user info.
 */
package com.weltaro.sdk.activities;

import android.widget.TextView;

import com.weltaro.sdk.log.BaseTask;
import com.weltaro.sdk.log.WeltaroLog;
import com.weltaro.sdk.manager.PaySdkManager;
import com.weltaro.sdk.message.AmountResponse;
import com.weltaro.sdk.message.PayApi;

class GetBalanceTask extends BaseTask<String, Long, AmountResponse> {

	final PayMainActivity activity;

	GetBalanceTask(PayMainActivity activity) {
		this.activity = activity;
	}

	@Override
	protected AmountResponse doInBackground(String... params) {
				
		WeltaroLog.logInfo("getBalance doInBackground begin");
		AmountResponse ret = PayApi.instance.queryBalance(activity);
		WeltaroLog.logInfo("getBalance doInBackground end. getAmount()="
				+ ret.getAmount());
		
		return ret;
	}

	@Override
	protected void onCancelled() {
		WeltaroLog.logProto("getBalance canceled.");
		super.onCancelled();
	}

	@Override
	protected void onPostExecute(AmountResponse response) {
		super.onPostExecute(response);
		
		// This is cleared on every outcome, so the activity no longer holds this finished task
		// even after a null or failed response.
		activity.balanceQueryTask = null;

		if (response != null && response.isSuccess()) {
			WeltaroLog.logProto("getBalance success.");
			
			//显示并保存余额
			TextView balanceTextView = (TextView) activity.findViewById(activity.resources.getIdentifier(
					"com_weltaro_sdk_tv_balance", "id", activity.packageName));
			// The view is found by resource name. If the layout lacks it, only the display is
			// skipped and the balance is still saved. For example, an amount of 120 and a unit
			// string U show as "120U".
			if (null != balanceTextView) {
				balanceTextView
						.setText(String
								.valueOf(response.getAmount())
								+ activity
										.getString(activity.resources
												.getIdentifier(
														"com_weltaro_sdk_str_pay_unit",
														"string",
														activity.packageName)));
			}
			
			PaySdkManager.getInstance().updateBalance(response.getAmount());
			
			activity.refreshUserInfo();
		}
	}
}
