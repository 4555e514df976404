/*
 * Callback that receives a third-party payment's error code, amount, order and details.
 */
package com.weltaro.sdk.third;

public interface ThirdListenner {
	public void onThirdPayResult(int iErrCode, 
			long payFee,
			ThirdPayOrder payOrder, 
			ThirdSDK thirdSDK,
			String txdetail,
			String chargePoint
			);
}
