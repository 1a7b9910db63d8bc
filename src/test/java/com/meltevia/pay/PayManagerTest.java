/*
 * Runs PayManager's payment channels against the SDK server and the Play billing binder that
 * Harness registers, choosing the channel by the order's code: 1 Google Play, 2 cash card, 3 web,
 * 4 SMS, 5 internet banking, 6 bank transfer, 7 offline. setUp logs in and builds the order map
 * once. Each startPay writes its overrides into that same map, so those values persist for later
 * calls in the same test. Answers arrive from worker threads as JSON strings in answers, and
 * Harness.settle waits for them; BluePay's replies are queued with answerWith, and its calls are
 * checked through the log.
 */
package com.meltevia.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.android.vending.billing.PlayBillingStandIn;
import com.bluepay.pay.BluePay;
import com.renlara.achievemodule.test.Harness;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PayManagerTest {

	private PlayBillingStandIn play;
	private Activity activity;
	/**
	 * The order as a map with string keys; startPay overrides entries in place.
	 */
	private final Map<String, Object> order = new HashMap<>();
	/**
	 * Answers in arrival order, each a JSON string holding at least a code.
	 */
	private final List<String> answers = new ArrayList<>();

	/**
	 * Logs in on the SDK server and builds the order from its config, as the SDK facade does.
	 */
	@Before
	public void setUp() throws Exception {
		play = Harness.start();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		JSONObject config = Harness.call("init", "appId", "0", "appKey", "YOUR_APP_KEY").getJSONObject("config");
		JSONObject login = Harness.call("login", "appId", "0", "account", "payer", "password", "secret");
		// Copies the config's ref info; withoutRefInfoBluePayChannelsSendNothing removes language
		// to show that BluePay channels then send nothing.
		for (String key : new String[] {"currency", "language", "refId", "refSource", "promotionId", "playKey"}) {
			order.put(key, config.getString(key));
		}
		List<String> productList = new ArrayList<>();
		JSONArray products = config.getJSONArray("products");
		for (int i = 0; i < products.length(); i++) productList.add(products.getJSONObject(i).getString("productId"));
		order.put("productList", productList);
		order.put("url", Harness.URL);
		order.put("appId", "0");
		order.put("token", login.getString("token"));
		order.put("userId", String.valueOf(login.getInt("userId")));
		order.put("productId", "gems_60");
		order.put("productName", "60 Gems");
		// The price is a decimal string: 35.50 THB is sent as 3550 for SMS, while 35.50 in another
		// currency is sent as 35.
		order.put("price", "35.50");
		order.put("gameOrderId", "g-1");
		order.put("roleId", "1001");
		order.put("level", "100");
		order.put("gameZoneId", "1010");
		// init() comes before initIabHelper, which sets up Play billing with this order and
		// callback.
		PayManager.getInstance().init().initIabHelper(activity, order, answers::add);
		// Lets setup's worker threads run before each test starts.
		Harness.pause();
	}

	private void startPay(Object... keysAndValues) {
		// Arguments alternate key, then value.
		for (int i = 0; i < keysAndValues.length; i += 2) order.put((String) keysAndValues[i], keysAndValues[i + 1]);
		PayManager.getInstance().startPay(activity, order, answers::add);
	}

	private JSONObject pay(Object... keysAndValues) throws Exception {
		startPay(keysAndValues);
		// Waits for the first answer and removes it, so the next pay waits for a fresh one.
		Harness.settle(() -> !answers.isEmpty());
		return new JSONObject(answers.remove(0));
	}

	private static void assertPaid(JSONObject answer, double amount) throws Exception {
		assertEquals(answer.toString(), 200, answer.getInt("code"));
		// Server order ids begin with MV; the BluePay log lines checked below carry that id after
		// the method name.
		assertTrue(answer.getString("orderId").startsWith("MV"));
		assertEquals(amount, answer.getDouble("amount"), 0);
		assertEquals("THB", answer.getString("currency"));
	}

	private static boolean logged(String start) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("BluePay")) {
			if (item.msg.startsWith(start)) return true;
		}
		return false;
	}

	/** Starts a Google Play purchase and waits for Play's buy screen; its request code. */
	private int openBuyScreen() throws Exception {
		startPay("code", 1);
		// Play's buy screen is started as an intent sender for result, and its request code is
		// what onActivityResult must receive.
		Harness.settle(() -> shadowOf(activity).getLastIntentSenderRequest() != null);
		return shadowOf(activity).getLastIntentSenderRequest().requestCode;
	}

	private List<String> owned() throws Exception {
		// The version 3 in-app purchases still owned; a consumed purchase leaves this list.
		return play.getPurchases(3, activity.getPackageName(), "inapp", null).getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
	}

	@Test
	public void googlePlayPurchaseIsCheckedByTheServerThenConsumed() throws Exception {
		int requestCode = openBuyScreen();
		play.payNextBuy();
		// false: the manager took this result as its own.
		assertFalse(PayManager.getInstance().onActivityResult(requestCode, Activity.RESULT_OK, play.buyScreenResult()));
		Harness.settle(() -> !answers.isEmpty());
		assertPaid(new JSONObject(answers.get(0)), 35.5);
		// Consumption comes after the answer, so the owned list is polled until it is empty.
		Harness.settle(() -> {
			try {
				return owned().isEmpty();
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		});
	}

	@Test
	public void cashCardIsPaidByTheCardsValue() throws Exception {
		// The server values this card at 90, so the amount is 90 although the price is 35.50.
		assertPaid(pay("code", 2, "orderNo", "5001000100010002", "cardSerial", "S-0002"), 90);
	}

	@Test
	public void bluePayCashCardIsPaidThroughBluePay() throws Exception {
		BluePay.answerWith(200);
		// Channel type 21 sends the card through BluePay, which charges the order's price.
		assertPaid(pay("code", 2, "channelType", "21", "cardType", "truemoney", "orderNo", "123456", "cardSerial", "9"), 35.5);
		assertTrue(logged("payByCashcard MV"));
	}

	@Test
	public void webCardAnswersTheOrdersPaymentAddress() throws Exception {
		JSONObject answer = pay("code", 3);
		assertEquals(200, answer.getInt("code"));
		assertTrue(answer.getString("description").startsWith(Harness.URL + "/pay/web?orderId=MV"));
	}

	@Test
	public void smsSendsThbTimesHundred() throws Exception {
		BluePay.answerWith(200);
		assertPaid(pay("code", 4), 35.5);
		// 35.50 THB is sent in hundredths, as 3550.
		assertTrue(logged("payBySMS MV") && ShadowLog.getLogsForTag("BluePay").toString().contains(" 3550 THB"));
	}

	@Test
	public void internetBankingIsPaidThroughBluePay() throws Exception {
		BluePay.answerWith(200);
		assertPaid(pay("code", 5), 35.5);
		assertTrue(logged("payByBank MV"));
	}

	@Test
	public void bankTransferLeftUnpaidAnswersBluePaysCodePlus30000() throws Exception {
		JSONObject answer = pay("code", 6);
		// No reply was queued here; the answer's code is BluePay.UNPAID offset by 30000.
		assertEquals(30000 + BluePay.UNPAID, answer.getInt("code"));
		assertTrue(answer.getString("orderId").startsWith("MV"));
	}

	@Test
	public void offlineQueriesTheTransactionAfter201() throws Exception {
		// The first reply, 201, leads to a transaction query, and that query's 200 pays.
		BluePay.answerWith(201, 200);
		assertPaid(pay("code", 7, "orderNo", "PAY-77", "serialNo", "1"), 35.5);
		assertTrue(logged("queryTrans MV"));
	}

	@Test
	public void otherCurrenciesAreSentInWholeUnits() throws Exception {
		BluePay.answerWith(200);
		JSONObject answer = pay("code", 4, "currency", "USD");
		assertEquals("USD", answer.getString("currency"));
		// 35.50 USD is sent as 35: whole units, with the fraction dropped.
		assertTrue(ShadowLog.getLogsForTag("BluePay").toString().contains(" 35 USD"));
	}

	@Test
	public void bluePay201IsSilent() throws Exception {
		// A lone 201 with no query after it: the manager logs the call but never answers.
		BluePay.answerWith(201);
		startPay("code", 6);
		Harness.pause();
		assertTrue(logged("payByBank MV") && answers.isEmpty());
	}

	@Test
	public void withoutRefInfoBluePayChannelsSendNothing() throws Exception {
		order.remove("language");
		// Setup runs again so that the manager sees the incomplete ref info.
		PayManager.getInstance().initIabHelper(activity, order, answers::add);
		for (int code : new int[] {4, 5, 6, 7}) startPay("code", code);
		startPay("code", 2, "channelType", "21");
		Harness.pause();
		assertTrue(answers.isEmpty());
		// Not even a call to BluePay is logged.
		assertFalse(logged("pay"));
	}

	@Test
	public void unknownOrUsedCardIsRefused() throws Exception {
		// The card number does not match serial S-0002, so the answer is 404.
		assertEquals(404, pay("code", 2, "orderNo", "5001000100010001", "cardSerial", "S-0002").getInt("code"));
		// The order keeps that card number, so serial S-0001 pays.
		assertEquals(200, pay("code", 2, "cardSerial", "S-0001").getInt("code"));
		// Paying again with the same card and serial is answered 409.
		assertEquals(409, pay("code", 2).getInt("code"));
	}

	@Test
	public void playSetupFailureAnswers2002() throws Exception {
		Harness.clearSdk();
		// A binder that is not Play's makes billing setup fail, and that is answered as 2002.
		Harness.registerPlay(null);
		PayManager.getInstance().init().initIabHelper(activity, order, answers::add);
		Harness.settle(() -> !answers.isEmpty());
		assertEquals(2002, new JSONObject(answers.get(0)).getInt("code"));
	}

	@Test
	public void purchaseTheServerRefusesIsNotConsumed() throws Exception {
		int requestCode = openBuyScreen();
		play.payNextBuy();
		Intent bought = play.buyScreenResult();
		JSONObject purchase = new JSONObject(bought.getStringExtra("INAPP_PURCHASE_DATA"));
		String transactionId = new JSONObject(purchase.getString("developerPayload")).getString("transactionId");
		// The purchase is reported to the server here first, so the manager's own report finds it
		// used (409) and it is not consumed.
		assertEquals(200, Harness.call("pay/official", "transactionId", transactionId, "purchaseData",
				purchase.toString()).getInt("code"));
		PayManager.getInstance().onActivityResult(requestCode, Activity.RESULT_OK, bought);
		Harness.settle(() -> !answers.isEmpty());
		assertEquals(409, new JSONObject(answers.get(0)).getInt("code"));
		Harness.pause();
		// The refused purchase is still owned.
		assertEquals(1, owned().size());
	}

	@Test
	public void pendingPurchaseIsRecoveredAtSetup() throws Exception {
		String transactionId = Harness.call("pay/preOfficial", "appId", "0", "token", (String) order.get("token"),
				"productId", "gems_300").getString("transactionId");
		// A purchase is made with Play directly; its payload carries a server transaction and role
		// 7, and the purchase never reaches the manager.
		play.getBuyIntent(3, activity.getPackageName(), "gems_300", "inapp",
				new JSONObject().put("transactionId", transactionId).put("roleId", "7").put("level", "3").toString());
		play.payNextBuy();
		play.buyScreenResult();
		Harness.clearSdk();
		// A fresh setup finds the owned purchase, has the server check it and answers it at the
		// gems_300 price of 159.
		PayManager.getInstance().init().initIabHelper(activity, order, answers::add);
		Harness.settle(() -> !answers.isEmpty());
		assertPaid(new JSONObject(answers.get(0)), 159);
		// The role from the purchase payload is restored into the order.
		assertEquals("7", PayManager.getInstance().getOrder().getRoleId());
	}

	@Test
	public void onlyPlaysOwnResultIsHandled() throws Exception {
		// true: no buy screen is open, so request code 10001 is not the manager's.
		assertTrue(PayManager.getInstance().onActivityResult(10001, Activity.RESULT_OK, null));
		int requestCode = openBuyScreen();
		// A wrong request code is passed over as well.
		assertTrue(PayManager.getInstance().onActivityResult(requestCode + 1, Activity.RESULT_CANCELED, null));
		// The right request code is taken even when the purchase is cancelled, and the cancel is
		// answered as 2002.
		assertFalse(PayManager.getInstance().onActivityResult(requestCode, Activity.RESULT_CANCELED, play.buyScreenResult()));
		assertEquals(2002, new JSONObject(answers.get(0)).getInt("code"));
	}
}
