/*
 * Immutable pair of a code and a message. The constructor appends the code, e.g. new
 * BillingResult(3, "Setup") has the message "Setup (response 3)". Only 0 counts as success; every
 * other code, the negative ones included, is a failure.
 */
package com.meltevia.pay.billing;

/**
 * The outcome of a billing operation: a Play response code (0 is success) or one of the helper's
 * own negative codes, with a message.
 */
public final class BillingResult {

	private final int response;
	private final String message;

	public BillingResult(int response, String message) {
		this.response = response;
		this.message = message + " (response " + response + ")";
	}

	public String getMessage() {
		return message;
	}

	public boolean isSuccess() {
		return response == BillingHelper.BILLING_RESPONSE_RESULT_OK;
	}

	public boolean isFailure() {
		return !isSuccess();
	}
}
