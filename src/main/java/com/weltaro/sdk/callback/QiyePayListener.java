package com.weltaro.sdk.callback;

/**
 * Told by ShuyoutongPayTask when its pay SMS starts and how the sending went.
 */
public interface QiyePayListener {
	/** The pay SMS is about to be sent. */
	public void onStart();

	/** "SUCCESS" once the SMS is handed to the phone, else a short reason. */
	public void onResult(String resCode);
}
