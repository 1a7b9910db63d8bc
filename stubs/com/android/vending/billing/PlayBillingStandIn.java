// Stand-in for Google Play's billing service (a billing service), not Play itself: see README.
// It keeps the owned items in memory and signs each purchase (SHA1withRSA) with the private key in
// stubs/play-billing.key, whose public half is the SDK server's playKey. Its buy screen answers
// "user canceled" unless a test's own call to payNextBuy makes it pay.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public final class PlayBillingStandIn extends IInAppBillingService.Stub {

	private static final int OK = 0, USER_CANCELED = 1, UNAVAILABLE = 3, OWNED = 7, NOT_OWNED = 8;

	private final Context context;
	private final PrivateKey key;
	/** sku to {purchase data, signature, purchase token}. */
	private final Map<String, String[]> owned = new LinkedHashMap<>();
	private String pendingSku, pendingPayload, pendingPackage;
	private boolean payNext;
	private int orders;

	public PlayBillingStandIn(Context context) throws IOException, GeneralSecurityException {
		this.context = context;
		byte[] pkcs8 = Base64.decode(new String(Files.readAllBytes(Paths.get("stubs/play-billing.key")),
				StandardCharsets.US_ASCII).trim(), Base64.DEFAULT);
		key = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(pkcs8));
	}

	@Override
	public int isBillingSupported(int apiVersion, String packageName, String type) {
		// Google Play also answers OK for type "subs" (subscriptions); here only "inapp" at API 3
		// or higher gets OK.
		return apiVersion >= 3 && "inapp".equals(type) ? OK : UNAVAILABLE;
	}

	@Override
	public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
			String developerPayload) {
		Bundle answer = new Bundle();
		if (owned.containsKey(sku)) {
			answer.putInt("RESPONSE_CODE", OWNED);
			return answer;
		}
		pendingSku = sku;
		pendingPayload = developerPayload;
		pendingPackage = packageName;
		answer.putInt("RESPONSE_CODE", OK);
		answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0,
				new Intent("com.android.vending.billing.PURCHASE").putExtra("sku", sku), PendingIntent.FLAG_IMMUTABLE));
		return answer;
	}

	@Override
	public synchronized Bundle getPurchases(int apiVersion, String packageName, String type,
			String continuationToken) {
		// Type and continuationToken are ignored and no INAPP_CONTINUATION_TOKEN is returned. All
		// owned items come back in one page whatever the type, unlike Google Play, which pages the
		// results and lists subscriptions apart.
		ArrayList<String> skus = new ArrayList<>(owned.keySet()), data = new ArrayList<>(), signatures = new ArrayList<>();
		for (String[] purchase : owned.values()) {
			data.add(purchase[0]);
			signatures.add(purchase[1]);
		}
		Bundle answer = new Bundle();
		answer.putInt("RESPONSE_CODE", OK);
		answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
		answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
		answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
		return answer;
	}

	@Override
	public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
		for (Map.Entry<String, String[]> item : owned.entrySet()) {
			if (item.getValue()[2].equals(purchaseToken)) {
				owned.remove(item.getKey());
				return OK;
			}
		}
		return NOT_OWNED;
	}

	/**
	 * For tests: the buy screen pays for the pending purchase instead of the user canceling.
	 */
	public synchronized void payNextBuy() {
		payNext = true;
	}

	/**
	 * The buy screen's answer to the pending purchase, as the data of its activity result.
	 */
	public synchronized Intent buyScreenResult() throws GeneralSecurityException, JSONException {
		Intent result = new Intent();
		if (!payNext || pendingSku == null) return result.putExtra("RESPONSE_CODE", USER_CANCELED);
		payNext = false;
		String token = UUID.randomUUID().toString();
		String data = new JSONObject().put("orderId", "GPA.0000-" + ++orders).put("packageName", pendingPackage)
				.put("productId", pendingSku).put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
				.put("developerPayload", pendingPayload).put("purchaseToken", token).toString();
		Signature signer = Signature.getInstance("SHA1withRSA");
		signer.initSign(key);
		signer.update(data.getBytes(StandardCharsets.UTF_8));
		String signature = Base64.encodeToString(signer.sign(), Base64.NO_WRAP);
		owned.put(pendingSku, new String[] {data, signature, token});
		pendingSku = null;
		return result.putExtra("RESPONSE_CODE", OK).putExtra("INAPP_PURCHASE_DATA", data)
				.putExtra("INAPP_DATA_SIGNATURE", signature);
	}
}
