/*
 * Drives a Google Play in-app purchase through a billing helper and server verification.
 * Construction creates the helper with the order's play key and the manager's activity and starts
 * its asynchronous setup. A purchase begins only after both setup has succeeded and start() has
 * been called; whichever of the two comes last posts the message that launches it. The purchase
 * passes through a server pre-order request, the Play purchase flow and a server verification
 * request, and it is consumed only after verification succeeds. After setup, owned purchases of
 * the order's product list are verified and consumed the same way, and every outcome reaches the
 * manager's callback.
 */
package com.meltevia.pay.channel;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.meltevia.pay.PayManager;
import com.meltevia.pay.beans.PayResult;
import com.meltevia.pay.beans.PurchaseBean;
import com.meltevia.pay.billing.BillingHelper;
import com.meltevia.pay.billing.BillingResult;
import com.meltevia.pay.billing.Inventory;
import com.meltevia.pay.billing.Purchase;
import com.meltevia.pay.core.PayProcessor;
import com.meltevia.pay.core.PayTask;
import com.meltevia.pay.core.PayTask.PayType;
import com.meltevia.pay.interfaces.PayChannel;
import com.meltevia.pay.request.PayRequests;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class GooglePlayPay implements PayChannel {

	private static GooglePlayPay instance;
	/**
	 * Assigned before setup finishes and cleared to null if setup fails; getInstance() rebuilds it
	 * when null.
	 */
	BillingHelper mHelper;
	int purchaseRequestCode = 10001;
	/**
	 * Used by sendError; successful purchases build their own PayResult instead.
	 */
	private PayResult result;
    private boolean setupDone = false;
    private boolean startRequested = false;
    
    // Starts the purchase once both the billing setup is done and a payment was requested
    private Handler handler = new Handler() {
    	// Built with the no-argument constructor, the handler runs on the looper of the thread
    	// that created this channel; both setup completion and start() post to it, and the message
    	// content is ignored.
    	public void handleMessage(Message msg) {
    		if (setupDone && startRequested) {
    			// The server pre-order must succeed before Play is asked to buy; its failure code
    			// is passed to sendError unchanged.
    			PayRequests.preOfficialPay(new PayTask(PayType.PEROFFICIALPAY) {
    				
    				@Override
    				public void onSuccess(PayProcessor processor) {
						String productId = PayManager.getInstance().getOrder().getProductId();

						// transactionId, roleId and level go into the last argument of
						// launchPurchaseFlow, which Play returns as the developer payload. Both
						// listeners below read the same three keys back from it.
						JSONObject obj = new JSONObject();
						try {
							obj.put("transactionId", PayManager.getInstance().getProcessor().getPurchaseBean().getTransactionId());
							obj.put("roleId", PayManager.getInstance().getOrder().getRoleId());
							obj.put("level", PayManager.getInstance().getOrder().getLevel());
						} catch (Exception e) {
							e.printStackTrace();
						}
    					mHelper.launchPurchaseFlow(
                                PayManager.getInstance().getActivity(), productId,
                                "inapp",  purchaseRequestCode, purchaseListener, obj.toString());
    				}
    				
    				@Override
    				public void onError(int errCode) {
    					sendError(errCode);
    				}
    			});
			}
    	};
    	
    	
    	
    };
    
    
    
    BillingHelper.PurchaseListener purchaseListener = new BillingHelper.PurchaseListener() {

        @Override
        public void onPurchaseFinished(final BillingResult result, final Purchase purchase) {

            // A failed purchase result is reported as 2002 without consuming anything.
            if (result.isFailure()) {
				sendError(2002);
            	
            }else {

				try {
					// If the developer payload lacks a key, the JSONException path consumes the
					// purchase without server verification, and no callback fires.
					JSONObject obj = new JSONObject(purchase.getDeveloperPayload());
					String transactionId = obj.getString("transactionId");
					String roleId = obj.getString("roleId");
					String level = obj.getString("level");

					// The payload values are written back into the shared order and purchase bean,
					// so the verification request reads the role, level and transaction of this
					// purchase rather than of whatever order is current.
					PayManager.getInstance().getOrder().setRoleId(roleId);
					PayManager.getInstance().getOrder().setLevel(level);
					PayManager.getInstance().getProcessor().getPurchaseBean().setTransactionId(transactionId);

					PurchaseBean bean = PayManager.getInstance().getProcessor().getPurchaseBean();
					bean.setPurchase(purchase);
					PayManager.getInstance().getProcessor().setPurchaseBean(bean);
					// Consumption and the 200 result happen only after the server accepts the
					// purchase; a verification failure leaves the purchase unconsumed and reports
					// the server's code.
					PayRequests.officialPay(new PayTask(PayType.OFFICIALPAY) {

						@Override
						public void onSuccess(PayProcessor processor) {
							if (mHelper != null){
								mHelper.consumeAsync(purchase, consumeListener);
								PayResult result = new PayResult();
								result.setCode(200);
								result.setCurrency(processor.getResponseBean().getCurrency());
								result.setOrderId(processor.getResponseBean().getOrderId());
								result.setAmount(processor.getResponseBean().getAmount());

								PayManager.getInstance().getCallback().response(result.toString());
							}
						}

						@Override
						public void onError(int errCode) {
							sendError(errCode);
						}
					});
				} catch (JSONException e) {
					mHelper.consumeAsync(purchase, consumeListener);
					e.printStackTrace();
				}
            }
        }
    };
    
    /**
     * Consumption results are ignored.
     */
    BillingHelper.ConsumeListener consumeListener = new BillingHelper.ConsumeListener() {
    	
    	@Override
    	public void onConsumeFinished(Purchase purchase, BillingResult result) {
    	}
    };
    
    BillingHelper.InventoryListener inventoryListener = new BillingHelper.InventoryListener() {
    	
    	
    	/**
    	 * Gets called  from mHelper.queryInventoryAsync function
    	 */
    	@Override
    	public void onInventoryReceived(BillingResult result, Inventory inv) {
            if (result.isFailure()){
				sendError(2002);
            	
            }else{

				// A null or empty product list skips the check; each owned product starts its own
				// verification, so one inventory can produce several callbacks.
				List<String> productIds = PayManager.getInstance().getOrder().getProductList();
				
				if (productIds != null && productIds.size() != 0) {
					for (String productId : productIds){

        				final Purchase premiumPurchase = inv.getPurchase(productId);
        				
        				
						// Products with no purchase in the inventory are skipped.
						if (premiumPurchase != null) {

							try {
								JSONObject obj = new JSONObject(premiumPurchase.getDeveloperPayload());
								String transactionId = obj.getString("transactionId");
								String roleId = obj.getString("roleId");
								String level = obj.getString("level");

								PayManager.getInstance().getOrder().setRoleId(roleId);
								PayManager.getInstance().getOrder().setLevel(level);
								PayManager.getInstance().getProcessor().getPurchaseBean().setTransactionId(transactionId);

								PurchaseBean bean = PayManager.getInstance().getProcessor().getPurchaseBean();
								bean.setPurchase(premiumPurchase);
								PayManager.getInstance().getProcessor().setPurchaseBean(bean);

								PayRequests.officialPay(new PayTask(PayType.OFFICIALPAY) {

									@Override
									public void onSuccess(PayProcessor processor) {
										if (mHelper != null) {
											mHelper.consumeAsync(premiumPurchase, consumeListener);
											PayResult result = new PayResult();
											result.setCode(200);
											result.setCurrency(processor.getResponseBean().getCurrency());
											result.setOrderId(processor.getResponseBean().getOrderId());
											result.setAmount(processor.getResponseBean().getAmount());

											PayManager.getInstance().getCallback().response(result.toString());
										}
									}

									@Override
									public void onError(int errCode) {
										sendError(errCode);
									}
								});
							} catch (JSONException e) {
								mHelper.consumeAsync(premiumPurchase, consumeListener);
								e.printStackTrace();
							}
						}
        			}
				}
        	}   	        	
    		
    	}
    };
	
	/**
	 * Besides lazy creation, a later call retries billing setup when the earlier attempt left no
	 * helper.
	 */
	public static GooglePlayPay getInstance(){
		if (instance == null){
			instance = new GooglePlayPay();
		}else{
			if(instance.mHelper==null){
				instance.initBilling();
			}
		}
		return instance;
	}
	
	public GooglePlayPay(){
		result = new PayResult();
		initBilling();
    }

	private void initBilling() {
		// Any exception while building or starting the helper is printed and swallowed, leaving
		// mHelper as it was.
		String playKey = "";
		
		try {
			playKey = PayManager.getInstance().getOrder().getPlayKey();
			
			Context context = PayManager.getInstance().getActivity();
			
	        mHelper = new BillingHelper(context, playKey);
	        
	        mHelper.initialize();
	        
	        mHelper.startSetup(new BillingHelper.SetupListener() {
	        	
	            public void onSetupFinished(BillingResult result) {
	            	
	                // On failure the helper is dropped, its message is copied into the shared
	                // result, and 2002 is reported.
	                if (!result.isSuccess()) {
	                	setupDone = false;
	                	mHelper = null;
	                	
	                	GooglePlayPay.this.result.setMessage(result.getMessage());
	        			sendError(2002);	        			
	        			
	        			return;  			
	                }else{
	                	setupDone = true;
						// Pending purchases are queried before the message is posted, so a
						// purchase already requested by start() runs alongside the inventory
						// check.
						mHelper.queryInventoryAsync(inventoryListener);
	                	handler.sendEmptyMessage(0);
	                }
	                
	            }
	        });
	        
		} catch (Exception e) {
			e.printStackTrace();
		}  
        
	}


	
	final void sendError(int errCode){
		result.setCode(errCode);
		PayManager.getInstance().getCallback().response(result.toString());
	}
	
	@Override
	public void start() {
		// Setting the flag before posting lets the handler launch at once if setup is already
		// done; otherwise the setup callback posts the launching message later.
		startRequested = true;
		handler.sendEmptyMessage(0);
	}

    public final boolean onActivityResult(int requestCode, int resultCode, Intent data) {


        // Without a helper the result is not handled here and false is returned; otherwise true
        // means the helper did not handle it.
        if (mHelper == null) return false;
		return !mHelper.handleActivityResult(requestCode, resultCode, data);
    }


}
