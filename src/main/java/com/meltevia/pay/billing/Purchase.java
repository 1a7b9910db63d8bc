/*
 * Parses Play's purchase JSON once and caches the sku, token and developer payload. It also keeps
 * the raw string and the signature, for BillingHelper.verify and for the server check that
 * PayRequests.officialPay sends.
 */
package com.meltevia.pay.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One Google Play purchase: its original JSON as Play signed it, and the signature.
 */
public final class Purchase {

	private final String originalJson;
	private final String signature;
	private final String sku;
	private final String token;
	private final String developerPayload;

	/**
	 * Invalid JSON makes the constructor throw JSONException. Missing keys give empty strings,
	 * because optString without a fallback returns "".
	 */
	public Purchase(String originalJson, String signature) throws JSONException {
		this.originalJson = originalJson;
		this.signature = signature;
		JSONObject json = new JSONObject(originalJson);
		sku = json.optString("productId");
		token = json.optString("purchaseToken");
		developerPayload = json.optString("developerPayload");
	}

	public String getOriginalJson() {
		return originalJson;
	}

	public String getSignature() {
		return signature;
	}

	public String getSku() {
		return sku;
	}

	public String getToken() {
		return token;
	}

	public String getDeveloperPayload() {
		return developerPayload;
	}

	@Override
	public String toString() {
		return "Purchase:" + originalJson;
	}
}
