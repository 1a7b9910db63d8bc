/*
 * Runs a web card payment as a single server request with no referral-info check, reporting the
 * response description through the manager's callback.
 */
package com.meltevia.pay.channel;

import com.meltevia.pay.PayManager;
import com.meltevia.pay.beans.PayResult;
import com.meltevia.pay.core.PayProcessor;
import com.meltevia.pay.core.PayTask;
import com.meltevia.pay.core.PayTask.PayType;
import com.meltevia.pay.interfaces.PayChannel;
import com.meltevia.pay.request.PayRequests;

/**
 * 网页充值
 */
public final class WebCardPay implements PayChannel{

	private static WebCardPay instance;
	private PayResult result;
	
	public static WebCardPay getInstance(){
		if (instance == null){
			instance = new WebCardPay();
		}
		return instance;
	}
	@Override
	public void start() {
		result = new PayResult();
			
			PayRequests.cardWebPay(new PayTask(PayType.CARDWEBPAY){

				@Override
				public void onSuccess(PayProcessor processor) {
					// A success result carries the code and description only, without currency,
					// order id or amount.
					result.setCode(200);
					result.setDescription(processor.getResponseBean().getDescription());
					PayManager.getInstance().getCallback().response(result.toString());
					
				}
				
				@Override
				public void onError(int errCode) {
					// Failures carry the server's error code unchanged.
					result.setCode(errCode);
					PayManager.getInstance().getCallback().response(result.toString());
				}
			});
		
	}

}
