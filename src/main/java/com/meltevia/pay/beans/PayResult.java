/*
 * Mutable value filled field by field and rendered by toString as a JSON object with six keys.
 * SDKMelteVia parses the code of that string and treats 200 as a finished payment.
 */
package com.meltevia.pay.beans;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The answer handed to the PayCallBack, as JSON.
 */
public final class PayResult {

	/**
	 * Unset, the numbers read 0 and the strings null.
	 */
	private int code;
	private String currency;
	private String orderId;
	private double amount;
	private String description;
	private String message;

	public void setCode(int code) {
		this.code = code;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	@Override
	public String toString() {
		try {
			// JSONObject.put with a null value removes the key, so unset strings are simply absent
			// from the output. amount is always present, e.g. 0.0 when never set.
			return new JSONObject().put("code", code).put("currency", currency).put("orderId", orderId)
					.put("amount", amount).put("description", description).put("message", message).toString();
		} catch (JSONException e) {
			// Only a NaN or infinite amount makes put throw. It is rethrown unchecked because
			// toString cannot declare a checked exception.
			throw new IllegalStateException(e);
		}
	}
}
