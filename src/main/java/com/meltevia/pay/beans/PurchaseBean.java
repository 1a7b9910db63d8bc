/*
 * Pairs a verified Play purchase with the server's transaction id. PayRequests fills the id from
 * the preOfficial answer, and officialPay sends both back. Both fields stay null until set.
 */
package com.meltevia.pay.beans;

import com.meltevia.pay.billing.Purchase;

/**
 * The Google Play purchase in progress and the server's transaction id for it.
 */
public final class PurchaseBean {

	private String transactionId;
	private Purchase purchase;

	public String getTransactionId() {
		return transactionId;
	}

	public void setTransactionId(String transactionId) {
		this.transactionId = transactionId;
	}

	public Purchase getPurchase() {
		return purchase;
	}

	public void setPurchase(Purchase purchase) {
		this.purchase = purchase;
	}
}
