/*
 * Holds the shared state of one payment flow: the order parsed from the caller's parameter map, a
 * processor carrying purchase data and results, the caller's activity and callback, and the chosen
 * channel. Callers get the single instance and call init() to create the order and processor. They
 * may then call initIabHelper to prepare Google Play billing and the BluePay client, and then
 * startPay, which picks a channel from the order code and starts it. Channels read everything back
 * through getInstance(), so they see whatever the last startPay or initIabHelper call stored.
 */
package com.meltevia.pay;

import android.app.Activity;
import android.content.Intent;

import com.bluepay.interfaceClass.BlueInitCallback;
import com.bluepay.pay.BluePay;
import com.bluepay.pay.Client;
import com.meltevia.pay.beans.OrderBean;
import com.meltevia.pay.beans.PurchaseBean;
import com.meltevia.pay.beans.PayResult;
import com.meltevia.pay.channel.BankTransferPay;
import com.meltevia.pay.channel.CashCardPay;
import com.meltevia.pay.channel.GooglePlayPay;
import com.meltevia.pay.channel.InternetBankingPay;
import com.meltevia.pay.channel.OfflinePay;
import com.meltevia.pay.channel.SmsPay;
import com.meltevia.pay.channel.WebCardPay;
import com.meltevia.pay.core.PayProcessor;
import com.meltevia.pay.interfaces.PayCallBack;
import com.meltevia.pay.interfaces.PayChannel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class PayManager {

	private static PayManager instance;
	private OrderBean order;
	private PayProcessor processor;
	private PayCallBack callback;
	private Activity activity;
	private PayChannel channel;
	/**
	 * True only when the last initIabHelper call saw language, referral id and promotion id all
	 * non-null; the bank, SMS, offline and channel-type-21 card channels start nothing while it is
	 * false.
	 */
	private boolean refInfoSet;
	
	/**
	 * Creates the instance on first call; init() must follow before startPay or initIabHelper,
	 * since both dereference the order and processor it creates.
	 */
	public static PayManager getInstance(){
		if (instance == null){
			instance = new PayManager();
		}
		return instance;
	}
	/**
	 * 初始化数据
	 */
	public final PayManager init(){
		// Both checks keep an existing order and processor, so calling init() again does not
		// discard loaded state.
		if (order == null){
			order = new OrderBean();
		}
		if (processor == null) {
			processor = new PayProcessor();
			processor.setPayResult(new PayResult());
			processor.setPurchaseBean(new PurchaseBean());

		}
		// Returns the static field rather than this; both are the same object when init() is
		// reached through getInstance().
		return instance;
	}
	
	
	/**
	 * 调用支付
	 */
	public final void startPay(Activity activity, Map<String, Object> params, PayCallBack callBack){
		// The order is loaded before dispatch because the channel choice and every channel's
		// start() read it.
		order.load(params);
		processor.setOrder(order);
		callback = callBack;
		this.activity = activity;
		// Codes 1 to 7 map to the channels below; any other code leaves the previously selected
		// channel in place.
		switch (order.getCode()) {
		case 1: // Google Play
			channel = GooglePlayPay.getInstance();
			break;
		case 2: // cash card
			channel = CashCardPay.getInstance();	
			break;
		case 3: // web card pay
			channel = WebCardPay.getInstance();
			break;
		case 4: // SMS
			channel = SmsPay.getInstance();
			break;
		case 5:
			channel = InternetBankingPay.getInstance();
			break;
		case 6: // bank transfer
			channel = BankTransferPay.getInstance();
			break;
		case 7: // offline
			channel = OfflinePay.getInstance();
			break;
		default:
			break;
		}
		channel.start();
	}

	/**
	 * Initializes the Google Play billing helper and, when the referral info is complete, the BluePay client.
	 */
	public final void initIabHelper(Activity activity, Map<String, Object> params, PayCallBack callback) {
		// The activity and order must be stored before GooglePlayPay.getInstance(), because
		// building its billing helper reads the play key from the order and the activity from this
		// manager.
		this.activity = activity;
		order.load(params);
		this.callback = callback;
		GooglePlayPay.getInstance();
		// Referral source is passed on but not required; for example, a missing promotion id sets
		// refInfoSet false and skips BluePay initialization entirely.
		if (order.getLanguage()==null||order.getRefId()==null||order.getPromotionId()==null)	{
			refInfoSet=false;
		}else{
			refInfoSet=true;
			List<String> objects = new ArrayList<>();
			Client.setRefInfo(order.getLanguage(), order.getRefId(), order.getRefSource(), order.getPromotionId(), objects);
			// BluePay display options are set only after its asynchronous initialization
			// completes.
			Client.init(activity, new BlueInitCallback() {
				@Override
				public void initComplete(String transId, String code) {
					BluePay.setLandscape(false);
					BluePay.setShowCardLoading(true);
				}
			});

		}

	}
	
	/**
	 * To be called from the onActivityResult method of the calling Activity.
	 */
	public final boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		// With no channel yet or a non-Google-Play order this returns true; for code 1 it returns
		// GooglePlayPay's answer, which is true when its billing helper did not handle the result.
		return (channel!=null&&order.getCode()==1)?
				((GooglePlayPay)channel).onActivityResult( requestCode,  resultCode,  data):true;
	}
	
	
	public final OrderBean getOrder() {
		return order;
	}
	public final PayCallBack getCallback() {
		return callback;
	}
	

	public final Activity getActivity() {
		return activity;
	}
	
	public final PayProcessor getProcessor() {
		return processor;
	}
	public final boolean isRefInfoSet() {
		return refInfoSet;
	}
	
	
}
