package com.weltaro.sdk.callback;

/**
 * Told by SohuPayTask what the WAP pay gateway answered.
 */
public interface SohuPayListener {
	/** The gateway's result code, or a short reason when it could not be asked. */
	public void onResult(String resCode);
}
