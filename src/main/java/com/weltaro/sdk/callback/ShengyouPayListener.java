package com.weltaro.sdk.callback;

/**
 * Told by ShengyouPayTask what the WAP pay gateway answered.
 */
public interface ShengyouPayListener {
	/** The gateway's result code, or a short reason when it could not be asked. */
	public void onResult(String resCode);
}
