/*
 * Read-only view over the server's JSON answer. Each getter looks up its key on demand and gives
 * null, or 0 for the amount, when the key is absent.
 */
package com.meltevia.pay.beans;

import org.json.JSONObject;

/**
 * What the SDK server answered to a pay request.
 */
public final class ResponseBean {

	private final JSONObject answer;

	public ResponseBean(JSONObject answer) {
		this.answer = answer;
	}

	public String getOrderId() {
		return answer.optString("orderId", null);
	}

	public double getAmount() {
		// optDouble also parses numeric strings, e.g. "9.99" gives 9.99; a value that does not
		// parse gives 0.
		return answer.optDouble("amount", 0);
	}

	public String getCurrency() {
		return answer.optString("currency", null);
	}

	public String getDescription() {
		return answer.optString("description", null);
	}

	public String getTransactionId() {
		return answer.optString("transactionId", null);
	}
}
