/*
 * Keyed by sku, so getPurchase finds an owned item in one lookup and gives null for an unknown
 * sku. A second purchase with the same sku replaces the first. addPurchase is package-private, so
 * only billing-package code fills it.
 */
package com.meltevia.pay.billing;

import java.util.HashMap;
import java.util.Map;

/**
 * The items that the user owns and has not consumed, by sku.
 */
public final class Inventory {

	private final Map<String, Purchase> purchases = new HashMap<>();

	void addPurchase(Purchase purchase) {
		purchases.put(purchase.getSku(), purchase);
	}

	public Purchase getPurchase(String sku) {
		return purchases.get(sku);
	}

	@Override
	public String toString() {
		return "Inventory:" + purchases.keySet();
	}
}
