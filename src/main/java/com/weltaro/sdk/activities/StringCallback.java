/*
 * Callback that receives one string result through onResult.
 */
package com.weltaro.sdk.activities;

/**
 * 回调函数的接口声明
 */
public interface StringCallback {
	public void onResult(String data);
}
