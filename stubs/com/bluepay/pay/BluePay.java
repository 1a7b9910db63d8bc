// Stand-in for BluePay's SDK (a billing service), not the real library: see README.
// It takes no money: each payment and query is logged (tag "BluePay") and answered at once with
// UNPAID, unless a test's own call queued other codes with answerWith, taken one per answer.
package com.bluepay.pay;

import android.app.Activity;
import android.util.Log;

import java.util.ArrayDeque;
import java.util.Queue;

public final class BluePay {

	public static final int UNPAID = 402;

	private static final BluePay instance = new BluePay();
	private static final Queue<Integer> answers = new ArrayDeque<>();

	public static BluePay getInstance() {
		return instance;
	}

	/**
	 * For tests: the codes of the next answers, in order; replaces any left.
	 */
	public static void answerWith(int... codes) {
		answers.clear();
		for (int code : codes) answers.add(code);
	}

	public static void setLandscape(boolean landscape) {
	}

	public static void setShowCardLoading(boolean show) {
	}

	private static void answer(IPayCallback callback, String request) {
		Log.i("BluePay", request);
		Integer code = answers.poll();
		callback.onFinished(code == null ? new BlueMessage(UNPAID, "unpaid") : new BlueMessage(code, "queued"));
	}

	public void payByBank(Activity activity, String transId, String currency, String price, String propsName,
			boolean showDialog, IPayCallback callback) {
		answer(callback, "payByBank " + transId + " " + price + " " + currency);
	}

	public void payByCashcard(Activity activity, String customerId, String transId, String propsName,
			String cardNo, String serialNo, String cardType, IPayCallback callback) {
		answer(callback, "payByCashcard " + transId + " " + cardNo + " " + cardType);
	}

	public void payByOffline(Activity activity, String transId, String customerId, String currency, String price,
			String propsName, String paymentCode, String serialNo, boolean showDialog, IPayCallback callback) {
		answer(callback, "payByOffline " + transId + " " + price + " " + currency);
	}

	public void payBySMS(Activity activity, String transId, String currency, String price, int smsId,
			String propsName, boolean showDialog, IPayCallback callback) {
		answer(callback, "payBySMS " + transId + " " + price + " " + currency);
	}

	public void queryTrans(Activity activity, IPayCallback callback, String transId, String paymentCode,
			int times) {
		answer(callback, "queryTrans " + transId);
	}
}
