/*
 * Runs an SMS payment: a server request creates the order, BluePay's SMS payment is launched with
 * the converted amount, and its outcome becomes a PayResult string for the manager's callback. It
 * runs only when PayManager recorded complete referral info.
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
 * 短信充值
 */
public final class SmsPay implements PayChannel{

	private static SmsPay instance;
	/**
	 * Reset at each start() and filled by that call's callbacks.
	 */
	private PayResult result;
	
	public static SmsPay getInstance(){
		if (instance == null){
			instance = new SmsPay();
		}
		return instance;
	}
	@Override
	public void start() {
		result = new PayResult();
		if (PayManager.getInstance().isRefInfoSet())
		PayRequests.cardWebPay(new PayTask(PayType.CARDWEBPAY){
			@Override
			public void onSuccess(final PayProcessor processor) {
				int money;
				final OrderBean order = PayManager.getInstance().getOrder();
				if (order.getPrice()!=null)
				{
					// THB amounts go out in hundredths, e.g. "2.5" becomes 250; other currencies
					// are truncated, e.g. "2.5" becomes 2.
					if(order.getCurrency().equals("THB"))
					{
						money = (int)(Float.parseFloat(order.getPrice())*100f);
					}else{
						money = (int)(Float.parseFloat(order.getPrice()));
					}
					BluePay.getInstance().payBySMS(PayManager.getInstance().getActivity(),processor.getResponseBean().getOrderId(),
							order.getCurrency(), String.valueOf(money), 0, order.getProductName(),
							true , new IPayCallback() {
						@Override
						public void onFinished(BlueMessage msg) {
							// 201 ends with no callback; other non-200 codes become 30000 plus the
							// code; id and amount come from the server response.
							if (msg.getCode()==200)
							{
								result.setCode(200);
							}else if(msg.getCode()==201){
								return;
							}else{
								result.setCode(30000+msg.getCode());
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
				// The error code from the server order request is reported unchanged.
				result.setCode(errCode);
				PayManager.getInstance().getCallback().response(result.toString());
			}
		});
	}

}
