/*
 * Runs an offline payment: a server request creates the order, and BluePay's offline payment is
 * launched with the converted amount, the order number and the serial number. A pending answer
 * triggers a transaction query, whose result is reported as a PayResult string. It runs only when
 * PayManager recorded complete referral info.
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
 * 线下充值
 */
public final class OfflinePay implements PayChannel{

	private static OfflinePay instance;
	/**
	 * Reset at each start() and filled by that call's callbacks.
	 */
	PayResult result;
	
	public static OfflinePay getInstance(){
		if (instance == null){
			instance = new OfflinePay();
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
					if(order.getPrice()!=null)
					{
						if(order.getCurrency().equals("THB")){//THB amount is multiplied by 100
							money = (int)(Float.parseFloat(order.getPrice())*100f);
						}else{//amount is integer for other currencies
							money = (int)(Float.parseFloat(order.getPrice()));
						}
						BluePay.getInstance().payByOffline(PayManager.getInstance().getActivity(),processor.getResponseBean().getOrderId(), String.valueOf(order.getUserId()),
								order.getCurrency(), String.valueOf(money), order.getProductName(),
                                order.getOrderNo(), order.getSerialNo(),
								true, new IPayCallback() {
									@Override
									public void onFinished(BlueMessage msg) {
										// Only 201 leads to the transaction query; every other
										// code is reported at once as 30000 plus the code, e.g.
										// 400 becomes 30400.
										if(msg.getCode()==201){//query the transaction status
											final String orderId = processor.getResponseBean().getOrderId();
											BluePay.getInstance().queryTrans(PayManager.getInstance().getActivity(), new IPayCallback() {
												@Override
												public void onFinished(BlueMessage msg) {
													// In the query answer 200 is success and 201 ends
													// without a callback.
													if (msg.getCode()==200)
													{
														result.setCode(200);
													}else if(msg.getCode()==201){
														return;
													}else{
														result.setCode(30000+msg.getCode());
													}
													result.setCurrency(order.getCurrency());
													result.setOrderId(orderId);
													// Here the amount is parsed from the order's price
													// string, e.g. "12.5" gives 12.5, rather than taken
													// from the server response as in the other BluePay
													// channels.
													result.setAmount(Double.parseDouble(order.getPrice()));
													PayManager.getInstance().getCallback().response(result.toString());
												}
											},orderId,
                                                    order.getOrderNo(),10);

										}else {
											result.setCode(30000 + msg.getCode());
											PayManager.getInstance().getCallback().response(result.toString());
										}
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

}
