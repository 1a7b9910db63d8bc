/*
 * Tells the caller a payment finished, or why it failed.
 */
package com.meltevia.sdk.interfaces;

public interface PayCallBack {

	void payFinish();

	/**
	 * The answer of the payment (a PayResult as JSON), or why it did not start.
	 */
	void payFail(String answer);
}
