package com.weltaro.sdk.activities;

/**
 * The card password follows the card number's rule: blanks are dropped as they are typed.
 */
class PasswordTextWatcher extends CardNoTextWatcher {

	/**
	 * Adds nothing; all behaviour comes from CardNoTextWatcher.
	 */
	PasswordTextWatcher(PaymentCardActivity activity) {
		super(activity);
	}
}
