/*
 * Runs a cash-card payment along one of two paths chosen by the order's channel type. Type "21"
 * creates a server order and then hands the card data to BluePay. Any other type, or an exception
 * on the way, sends the card through the server's card-pay request instead. Both paths report a
 * PayResult string through the manager's callback.
 */
package com.meltevia.pay.channel;

import com.bluepay.pay.BlueMessage;
import com.bluepay.pay.BluePay;
import com.bluepay.pay.IPayCallback;
import com.meltevia.pay.PayManager;
import com.meltevia.pay.beans.OrderBean;
import com.meltevia.pay.beans.PayResult;
import com.meltevia.pay.core.PayProcessor;
import com.meltevia.pay.core.PayTask;
import com.meltevia.pay.core.PayTask.PayType;
import com.meltevia.pay.interfaces.PayChannel;
import com.meltevia.pay.request.PayRequests;

/**
 * 电子卡充值
 */
public final class CashCardPay implements PayChannel{

	private static CashCardPay instance;
	
	/**
	 * Reset at each start() and shared with that call's callbacks on both paths.
	 */
	PayResult result;

	public static CashCardPay getInstance(){
		if (instance == null){
			instance = new CashCardPay();
		}
		return instance;
	}
	
	@Override
	public void start() {
		result = new PayResult();
		final OrderBean order = PayManager.getInstance().getOrder();

		// An exception thrown while choosing or starting the BluePay path switches to the server
		// card-pay path below.
		try {

			if (order.getChannelType() != null && order.getChannelType().equals("21")) {
				if (PayManager.getInstance().isRefInfoSet()) {
					PayRequests.cardWebPay(new PayTask(PayType.CARDWEBPAY) {
						@Override
						public void onSuccess(final PayProcessor processor) {
							final OrderBean order = PayManager.getInstance().getOrder();
							if(order.getOrderNo() != null) {
								// BluePay receives the user id as text, the server's order id, and
								// the order number, card serial and card type from the order.
								BluePay.getInstance().payByCashcard(PayManager.getInstance().getActivity(), String.valueOf(order.getUserId()), processor.getResponseBean().getOrderId(),
										order.getProductName(), order.getOrderNo(), order.getCardSerial(), order.getCardType(),
										new IPayCallback() {
											@Override
											public void onFinished(BlueMessage msg) {
												// 200 is success, 201 ends without a callback, and
												// other codes are offset by 30000, e.g. 500 becomes
												// 30500; currency comes from the order, amount and
												// id from the server response.
												if (msg.getCode() == 200) {
													result.setCode(200);
												} else if (msg.getCode() == 201) {
													return;
												} else {
													result.setCode(30000 + msg.getCode());
												}
												result.setCurrency(order.getCurrency());
												result.setOrderId(processor.getResponseBean().getOrderId());
												result.setAmount(processor.getResponseBean().getAmount());
												PayManager.getInstance().getCallback().response(result.toString());
											}
										});
							}
						}

						@Override
						public void onError(int errCode) {
							result.setCode(errCode);
							PayManager.getInstance().getCallback().response(result.toString());
						}
					});
				}
			} else {
				startCardPay();
			}
		}catch (Exception e){
			e.printStackTrace();
			startCardPay();
		}
	}


	private void startCardPay(){

		// On this path the reported currency, order id and amount all come from the server
		// response.
		PayRequests.cardPay(new PayTask(PayType.CARDPAY){

			@Override
			public void onSuccess(PayProcessor processor) {
				result.setCode(200);
				result.setCurrency(processor.getResponseBean().getCurrency());
				result.setOrderId(processor.getResponseBean().getOrderId());
				result.setAmount(processor.getResponseBean().getAmount());
				PayManager.getInstance().getCallback().response(result.toString());
			}
			
			@Override
			public void onError(int errCode) {
				result.setCode(errCode);
				PayManager.getInstance().getCallback().response(result.toString());
			}
		});

	}
}
