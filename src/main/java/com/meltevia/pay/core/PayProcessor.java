/*
 * Shared holder passed to every PayTask's onSuccess. PayRequests.send stores each server answer in
 * responseBean, and the transaction id of a preOfficial answer goes into the existing
 * purchaseBean, which must therefore be set before that request. order and payResult only have
 * setters; nothing here reads them.
 */
package com.meltevia.pay.core;

import com.meltevia.pay.beans.OrderBean;
import com.meltevia.pay.beans.PayResult;
import com.meltevia.pay.beans.PurchaseBean;
import com.meltevia.pay.beans.ResponseBean;

/**
 * Holds the current order and what its requests answered.
 */
public final class PayProcessor {

	private OrderBean order;
	private PayResult payResult;
	private PurchaseBean purchaseBean;
	private ResponseBean responseBean;

	public void setOrder(OrderBean order) {
		this.order = order;
	}

	public void setPayResult(PayResult payResult) {
		this.payResult = payResult;
	}

	public PurchaseBean getPurchaseBean() {
		return purchaseBean;
	}

	public void setPurchaseBean(PurchaseBean purchaseBean) {
		this.purchaseBean = purchaseBean;
	}

	public ResponseBean getResponseBean() {
		return responseBean;
	}

	public void setResponseBean(ResponseBean responseBean) {
		this.responseBean = responseBean;
	}
}
