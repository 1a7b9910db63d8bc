/*
 * Four static requests share send. Each picks its form fields, send posts them through ServerCall
 * to the order's url plus the task type's path, and the answer is checked on the main thread. The
 * card and preOfficial requests post every order field, while officialPay posts only the purchase
 * proof and the role. State flows through PayManager's processor: preOfficialPay stores the
 * transaction id that officialPay later reads, so they must run in that order.
 */
package com.meltevia.pay.request;

import com.meltevia.pay.PayManager;
import com.meltevia.pay.beans.OrderBean;
import com.meltevia.pay.beans.PurchaseBean;
import com.meltevia.pay.beans.ResponseBean;
import com.meltevia.pay.core.PayProcessor;
import com.meltevia.pay.core.PayTask;
import com.meltevia.pay.core.PayTask.PayType;

import java.util.HashMap;
import java.util.Map;

/**
 * The SDK server's pay requests for the current order. Each answers its task on the main thread,
 * after filling the processor's response bean.
 */
public final class PayRequests {

	public static void cardPay(PayTask task) {
		send(task, PayManager.getInstance().getOrder().getFields());
	}

	public static void cardWebPay(PayTask task) {
		send(task, PayManager.getInstance().getOrder().getFields());
	}

	/**
	 * Keeps the transaction id that the server gives in the processor's PurchaseBean.
	 */
	public static void preOfficialPay(PayTask task) {
		send(task, PayManager.getInstance().getOrder().getFields());
	}

	/**
	 * Sends the Google Play purchase kept in the processor's PurchaseBean for the server to check.
	 */
	public static void officialPay(PayTask task) {
		OrderBean order = PayManager.getInstance().getOrder();
		// Reads the PurchaseBean that an earlier step filled. Its purchase must be set; a missing
		// transaction id only drops that field, since ServerCall skips null values.
		PurchaseBean bean = PayManager.getInstance().getProcessor().getPurchaseBean();
		Map<String, String> fields = new HashMap<>();
		fields.put("transactionId", bean.getTransactionId());
		fields.put("purchaseData", bean.getPurchase().getOriginalJson());
		fields.put("signature", bean.getPurchase().getSignature());
		fields.put("roleId", order.getRoleId());
		fields.put("level", order.getLevel());
		send(task, fields);
	}

	private static void send(final PayTask task, Map<String, String> fields) {
		// The url is read when the request is sent, so it is the current order's, e.g. order url U
		// with OFFICIALPAY posts to U/pay/official.
		String url = PayManager.getInstance().getOrder().getUrl() + "/" + task.getType().getPath();
		ServerCall.post(url, fields, answer -> {
			// Any code but 200 is an error, including ServerCall's 1000 for a failed connection
			// and 0 when the answer has no code key.
			int code = answer.optInt("code");
			if (code != 200) {
				task.onError(code);
				return;
			}
			PayProcessor processor = PayManager.getInstance().getProcessor();
			ResponseBean response = new ResponseBean(answer);
			processor.setResponseBean(response);
			// Only the preOfficial answer feeds the PurchaseBean, and its id is in place before
			// onSuccess runs.
			if (task.getType() == PayType.PEROFFICIALPAY) {
				processor.getPurchaseBean().setTransactionId(response.getTransactionId());
			}
			task.onSuccess(processor);
		});
	}
}
