/*
 * A request's type plus its two outcomes. PayRequests.send builds the url from the type's path and
 * then calls onSuccess for a 200 answer, or onError with the answer's code, on the main thread.
 */
package com.meltevia.pay.core;

/**
 * One request to the SDK server; its answer arrives on the main thread.
 */
public abstract class PayTask {

	/**
	 * Each type names the server path of its request.
	 */
	public enum PayType {
		/**
		 * The path is appended to the order url after a slash, e.g. order url U with CARDPAY posts
		 * to U/pay/card.
		 */
		CARDWEBPAY("pay/cardWeb"),
		CARDPAY("pay/card"),
		PEROFFICIALPAY("pay/preOfficial"),
		OFFICIALPAY("pay/official");

		private final String path;

		PayType(String path) {
			this.path = path;
		}

		public String getPath() {
			return path;
		}
	}

	private final PayType type;

	public PayTask(PayType type) {
		this.type = type;
	}

	public PayType getType() {
		return type;
	}

	public abstract void onSuccess(PayProcessor processor);

	public abstract void onError(int errCode);
}
