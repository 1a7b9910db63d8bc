/*
 * Wraps Play's in-app billing service in a callback style. Calls must come in order: initialize
 * builds the bind intent, startSetup binds and sets the service field once the connection arrives,
 * and only then can queryInventoryAsync, launchPurchaseFlow and consumeAsync use it. Inventory
 * queries and consumes run on new threads and post their listener calls to the main looper. A
 * purchase spans launchPurchaseFlow, which stores the listener and request code, and
 * handleActivityResult, which the activity must forward its results to. Purchase data is accepted
 * only after verify checks its RSA signature.
 */
package com.meltevia.pay.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Base64;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.List;

/**
 * Talks to Google Play's billing service (API v3): binds it, checks support, lists owned items,
 * buys and consumes. Every purchase's signature is checked with the app's public key, playKey.
 */
public final class BillingHelper {

	/**
	 * The negative codes below are the helper's own. They lie outside Play's non-negative response
	 * codes, so one BillingResult can carry either kind.
	 */
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	static final int ERROR_REMOTE_EXCEPTION = -1001;
	static final int ERROR_BAD_RESPONSE = -1002;
	static final int ERROR_VERIFICATION_FAILED = -1003;
	static final int ERROR_SEND_INTENT_FAILED = -1004;
	static final int ERROR_USER_CANCELLED = -1005;

	/**
	 * Every service call passes version 3 and the inapp item type; subscriptions are never
	 * queried.
	 */
	private static final int API_VERSION = 3;
	private static final String ITEM_TYPE_INAPP = "inapp";

	public interface SetupListener {
		void onSetupFinished(BillingResult result);
	}

	public interface InventoryListener {
		void onInventoryReceived(BillingResult result, Inventory inv);
	}

	public interface PurchaseListener {
		void onPurchaseFinished(BillingResult result, Purchase purchase);
	}

	public interface ConsumeListener {
		void onConsumeFinished(Purchase purchase, BillingResult result);
	}

	private final Context context;
	private final String playKey;
	/**
	 * Listeners of the async calls are posted through this handler, so they run on the UI thread
	 * whichever thread did the work.
	 */
	private final Handler main = new Handler(Looper.getMainLooper());
	private Intent serviceIntent;
	private IInAppBillingService service;
	/**
	 * This field and purchaseListener hold the one pending purchase between launchPurchaseFlow and
	 * handleActivityResult. A new launch overwrites them, so only one purchase can be pending at a
	 * time.
	 */
	private int purchaseRequestCode;
	private PurchaseListener purchaseListener;

	public BillingHelper(Context context, String playKey) {
		this.context = context;
		this.playKey = playKey;
	}

	/**
	 * Prepares the intent that binds Play's billing service.
	 */
	public void initialize() {
		// setPackage makes the intent explicit, which bindService requires on current Android.
		// startPayment relies on nothing here; startSetup binds with this intent, so this method
		// must run first.
		serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND")
				.setPackage("com.android.vending");
	}

	/**
	 * Binds the service and answers whether it supports in-app billing v3.
	 */
	public void startSetup(final SetupListener listener) {
		// onServiceConnected runs on the main thread once the bind completes. A bind that fails
		// outright is answered at once further down instead.
		ServiceConnection connection = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder binder) {
				service = IInAppBillingService.Stub.asInterface(binder);
				// asInterface gives null for a null binder, and that case is reported as billing
				// unavailable (3).
				if (service == null) {
					listener.onSetupFinished(new BillingResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
							"Billing service unavailable"));
					return;
				}
				try {
					// The listener gets Play's own code. 0 means v3 inapp billing is supported;
					// any other value passes through and counts as a failure.
					int response = service.isBillingSupported(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP);
					listener.onSetupFinished(new BillingResult(response, "Setup"));
				} catch (RemoteException e) {
					listener.onSetupFinished(new BillingResult(ERROR_REMOTE_EXCEPTION, "Setup: " + e));
				}
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				// Later service calls see null until Android reconnects and onServiceConnected
				// sets the field again.
				service = null;
			}
		};
		// bindService returns false when it cannot bind, e.g. when nothing answers the intent. No
		// connection callback comes then, so the listener is answered here.
		if (!context.bindService(serviceIntent, connection, Context.BIND_AUTO_CREATE)) {
			listener.onSetupFinished(new BillingResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
					"Billing service unavailable"));
		}
	}

	/**
	 * Lists the owned items whose signature holds, off the main thread; answers on it.
	 */
	public void queryInventoryAsync(final InventoryListener listener) {
		// The service calls block, so they run on a new thread rather than the caller's.
		new Thread(() -> {
			Inventory inventory = new Inventory();
			BillingResult result;
			try {
				// A null continuation token asks for the first page only; further pages are never
				// requested.
				Bundle owned = service.getPurchases(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP, null);
				// The bundle's RESPONSE_CODE decides success. A missing key reads as 0, which
				// counts as success.
				result = new BillingResult(owned.getInt("RESPONSE_CODE"), "Query inventory");
				List<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
				List<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
				// The loop only runs while the result is a success. The two lists are parallel:
				// entry i of the data matches entry i of the signatures.
				for (int i = 0; result.isSuccess() && i < data.size(); i++) {
					// Purchases that fail verify are left out without notice, so the inventory
					// holds only verified items.
					if (verify(data.get(i), signatures.get(i))) {
						inventory.addPurchase(new Purchase(data.get(i), signatures.get(i)));
					}
				}
			} catch (RemoteException | JSONException e) {
				// A RemoteException from the service and a JSONException from parsing a purchase
				// both become -1001. The inventory that is handed over may still hold purchases
				// added before the failure.
				result = new BillingResult(ERROR_REMOTE_EXCEPTION, "Query inventory: " + e);
			}
			// Copied into a final local because the posted lambda can only capture effectively
			// final variables, and result is assigned on two paths.
			final BillingResult answer = result;
			main.post(() -> listener.onInventoryReceived(answer, inventory));
		}).start();
	}

	/**
	 * Opens Play's buy screen for sku; its answer comes back through handleActivityResult.
	 */
	public void launchPurchaseFlow(Activity activity, String sku, String itemType, int requestCode,
			PurchaseListener listener, String extraData) {
		try {
			// extraData becomes the purchase's developer payload, which Play returns inside the
			// purchase JSON that Purchase reads.
			Bundle buy = service.getBuyIntent(API_VERSION, context.getPackageName(), sku, itemType, extraData);
			int response = buy.getInt("RESPONSE_CODE");
			// Any non-zero code ends the flow here. No screen opens, and the pending request code
			// and listener keep their earlier values.
			if (response != BILLING_RESPONSE_RESULT_OK) {
				listener.onPurchaseFinished(new BillingResult(response, "Buy " + sku), null);
				return;
			}
			PendingIntent buyIntent = buy.getParcelable("BUY_INTENT");
			// Stored before the screen opens, so that handleActivityResult can recognise the
			// answer by this code and route it to this listener.
			purchaseRequestCode = requestCode;
			purchaseListener = listener;
			activity.startIntentSenderForResult(buyIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
		} catch (RemoteException e) {
			listener.onPurchaseFinished(new BillingResult(ERROR_REMOTE_EXCEPTION, "Buy: " + e), null);
		} catch (IntentSender.SendIntentException e) {
			// Cleared so that a later activity result with the same code is not delivered to a
			// listener that was already told of the failure.
			purchaseListener = null;
			listener.onPurchaseFinished(new BillingResult(ERROR_SEND_INTENT_FAILED, "Buy: " + e), null);
		}
	}

	/**
	 * Handles the buy screen's answer. False when requestCode is not the purchase's own.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// The listener is cleared before it is called, so each purchase is answered at most once
		// and a repeated result returns false.
		if (requestCode != purchaseRequestCode || purchaseListener == null) return false;
		PurchaseListener listener = purchaseListener;
		purchaseListener = null;
		// A null intent counts as bad response -1002, and a missing RESPONSE_CODE extra counts as
		// 0. Example: RESULT_OK with data null gives -1002, so the middle branch reports -1002 and
		// data is never read.
		int response = data == null ? ERROR_BAD_RESPONSE : data.getIntExtra("RESPONSE_CODE", 0);
		if (resultCode == Activity.RESULT_OK && response == BILLING_RESPONSE_RESULT_OK) {
			String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
			String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
			Purchase purchase = null;
			try {
				// A purchase object is only made after the signature holds. Malformed JSON is
				// logged and, like a bad signature, leaves purchase null.
				if (verify(purchaseData, signature)) purchase = new Purchase(purchaseData, signature);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// A null purchase reports -1003 with no purchase; otherwise the listener gets success
			// and the verified purchase.
			listener.onPurchaseFinished(purchase == null
					? new BillingResult(ERROR_VERIFICATION_FAILED, "Signature verification failed")
					: new BillingResult(BILLING_RESPONSE_RESULT_OK, "Purchase"), purchase);
		} else if (resultCode == Activity.RESULT_OK) {
			listener.onPurchaseFinished(new BillingResult(response, "Purchase failed"), null);
		} else {
			// Any result code other than RESULT_OK, e.g. RESULT_CANCELED when the user backs out
			// of the buy screen, is reported as user cancelled (-1005), whatever the response
			// code.
			listener.onPurchaseFinished(new BillingResult(ERROR_USER_CANCELLED, "User canceled"), null);
		}
		// True even on failure: the code belonged to this helper, so the caller need not pass the
		// result on elsewhere.
		return true;
	}

	/**
	 * Consumes the purchase off the main thread; answers on it.
	 */
	public void consumeAsync(final Purchase purchase, final ConsumeListener listener) {
		new Thread(() -> {
			BillingResult result;
			try {
				// The purchase token names what Play consumes. After a successful consume, the
				// same sku can be bought again.
				result = new BillingResult(service.consumePurchase(API_VERSION, context.getPackageName(),
						purchase.getToken()), "Consume " + purchase.getSku());
			} catch (RemoteException e) {
				result = new BillingResult(ERROR_REMOTE_EXCEPTION, "Consume: " + e);
			}
			final BillingResult answer = result;
			main.post(() -> listener.onConsumeFinished(purchase, answer));
		}).start();
	}

	/**
	 * Returns false instead of throwing on any problem, so a null input, a bad key, bad base64 or
	 * a wrong signature all just reject the purchase.
	 */
	private boolean verify(String data, String signature) {
		if (data == null || signature == null) return false;
		try {
			// The key is decoded and parsed again on every call; nothing is cached.
			PublicKey key = KeyFactory.getInstance("RSA")
					.generatePublic(new X509EncodedKeySpec(Base64.decode(playKey, Base64.DEFAULT)));
			// The check runs over the exact UTF-8 bytes of the JSON string as Play sent it, which
			// is why Purchase keeps originalJson unchanged.
			Signature verifier = Signature.getInstance("SHA1withRSA");
			verifier.initVerify(key);
			verifier.update(data.getBytes(StandardCharsets.UTF_8));
			return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
		} catch (Exception e) {
			return false;
		}
	}
}
