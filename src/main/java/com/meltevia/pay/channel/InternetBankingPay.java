/*
 * A PayChannel singleton that keeps no state of its own and starts by handing straight over to
 * BankTransferPay's singleton. getInstance creates the instance on the first call and returns that
 * same one afterwards.
 */
package com.meltevia.pay.channel;

import com.meltevia.pay.interfaces.PayChannel;

/**
 * 网银充值: the same flow as BankTransferPay, through BluePay's bank payment.
 */
public final class InternetBankingPay implements PayChannel {

	private static InternetBankingPay instance;

	public static InternetBankingPay getInstance() {
		if (instance == null) {
			instance = new InternetBankingPay();
		}
		return instance;
	}

	@Override
	public void start() {
		BankTransferPay.getInstance().start();
	}
}
