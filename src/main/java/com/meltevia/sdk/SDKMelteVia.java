/*
 * Static facade over one activity at a time. initSDK fetches the server config that login, the
 * order and the pay dialog all read, so it must succeed before anything else. Every login path
 * (dialog, Facebook, saved token) ends in loggedIn, which stores the token and user id that every
 * later request and order carries. A payment builds an order map from the config, the login and
 * the chosen product and channel, hands it to PayManager, and gets answers through payAnswer.
 */
package com.meltevia.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.garlelio.SDKFunctionHelper;
import com.garlelio.parameters.LoginResult;
import com.garlelio.parameters.ParametersBean;
import com.meltevia.pay.PayManager;
import com.meltevia.pay.request.ServerCall;
import com.meltevia.sdk.interfaces.InitCallBack;
import com.meltevia.sdk.interfaces.LoginCallBack;
import com.meltevia.sdk.interfaces.PayCallBack;
import com.meltevia.sdk.interfaces.SwitchCallBack;
import com.meltevia.sdk.localbeans.PayBean;
import com.meltevia.sdk.localbeans.UserInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The SDK for one game activity: the SDK server at the url given to initSDK logs in and binds
 * zones, PayManager pays, and SDKFunctionHelper logs in with Facebook (channel type 0). The login
 * token is kept in SharedPreferences.
 */
public final class SDKMelteVia {

	private static final String TAG = "SDKMelteVia";
	private static final String PREFS = "meltevia_sdk";
	private static final String TOKEN = "token";

	/**
	 * Each entry point stores its activity here. prefs, the float button and the PayManager calls
	 * use the latest one, and onDestory clears it.
	 */
	private static Activity activity;
	private static int appId;
	private static String url;
	/**
	 * Set only by a successful init and null before that, so facebookLogin, startPay and order
	 * need init to be done first.
	 */
	private static JSONObject config;
	private static SDKFunctionHelper functionHelper;
	private static SwitchCallBack switchCallBack;
	/**
	 * Set when the pay dialog's Pay button is pressed, so payAnswer reports to the latest
	 * payment's callback.
	 */
	private static PayCallBack payCallBack;
	/**
	 * Both come from the last login and go into every request and order. Before any login the
	 * token is null, so the field is left out, and userId is 0; a switch clears the token again.
	 */
	private static String token;
	private static int userId;
	private static Button floatButton;

	/**
	 * PayManager's answers go to the payment that startPay began: code 200 finishes it.
	 */
	private static final com.meltevia.pay.interfaces.PayCallBack payAnswer = new com.meltevia.pay.interfaces.PayCallBack() {
		@Override
		public void response(String result) {
			// Answers that arrive before any payment has started are dropped.
			if (payCallBack == null) return;
			try {
				// Example: {"code":200} finishes the payment. {"code":1000}, text that is not
				// JSON, or JSON without a code all reach payFail with the raw string, the last two
				// after being logged.
				if (new JSONObject(result).getInt("code") == 200) {
					payCallBack.payFinish();
					return;
				}
			} catch (JSONException e) {
				Log.e(TAG, "pay answer " + result, e);
			}
			payCallBack.payFail(result);
		}
	};

	public static void initSDK(Activity activity, int appId, String appKey, String url, final InitCallBack callBack) {
		SDKMelteVia.activity = activity;
		SDKMelteVia.appId = appId;
		SDKMelteVia.url = url;
		// appKey goes together with appId and the current token, which is null at first and so
		// left out.
		post("init", fields("appKey", appKey), answer -> {
			if (answer.optInt("code") != 200) {
				callBack.initFail(answer.optString("msg"));
				return;
			}
			// Kept whole; later reads use the opt methods, so missing keys give null or empty
			// values instead of exceptions.
			config = answer.optJSONObject("config");
			// order() here captures the token and user id as they stand at init time.
			PayManager.getInstance().init().initIabHelper(SDKMelteVia.activity, order(), payAnswer);
			// Created only after a successful init, which is why the lifecycle forwarders check it
			// for null.
			functionHelper = new SDKFunctionHelper(SDKMelteVia.activity, Collections.singletonList(0));
			callBack.initSuccess();
		});
	}

	public static void addSwitchListener(SwitchCallBack callBack) {
		switchCallBack = callBack;
	}

	/**
	 * A dialog: log in with account and password (an unknown account is registered), or with
	 * Facebook.
	 */
	public static void openLogin(Activity activity, final LoginCallBack callBack) {
		SDKMelteVia.activity = activity;
		final EditText account = edit(activity, "Account");
		final EditText password = edit(activity, "Password");
		password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		// Not cancellable, so the dialog ends only through its three buttons; each one either
		// reports to callBack or starts a login. Account and password are sent as typed, without
		// trimming.
		new AlertDialog.Builder(activity).setTitle("Login").setView(form(activity, account, password))
				.setCancelable(false)
				.setPositiveButton("Login", (dialog, which) -> login(callBack, "account",
						account.getText().toString(), "password", password.getText().toString()))
				.setNeutralButton("Facebook", (dialog, which) -> facebookLogin(callBack))
				.setNegativeButton("Cancel", (dialog, which) -> callBack.loginFail("cancel"))
				.show();
	}

	private static void facebookLogin(final LoginCallBack callBack) {
		// Reads fbAppId from the init config. The Facebook user's id and name are then sent to the
		// SDK server as fbId and name.
		ParametersBean bean = new ParametersBean().setApplicationId(config.optString("fbAppId"));
		functionHelper.doLogin(activity, bean, new com.garlelio.callback.LoginCallBack() {
			@Override
			public void onSuccess(LoginResult result) {
				login(callBack, "fbId", result.getUserId(), "name", result.getUserName());
			}

			@Override
			public void onCancel() {
				callBack.loginFail("cancel");
			}

			@Override
			public void onErrer() {
				callBack.loginFail("facebook error");
			}
		});
	}

	/**
	 * keysAndValues come in pairs, e.g. "fbId", id, "name", name, and are merged with the appId
	 * and token fields.
	 */
	private static void login(final LoginCallBack callBack, String... keysAndValues) {
		post("login", fields(keysAndValues), answer -> loggedIn(answer, callBack));
	}

	/**
	 * Shared end of every login. A non-200 answer reports the server's msg; otherwise the token is
	 * saved for autoLogin and kept in memory with the user id for later requests.
	 */
	private static void loggedIn(JSONObject answer, LoginCallBack callBack) {
		if (answer.optInt("code") != 200) {
			callBack.loginFail(answer.optString("msg"));
			return;
		}
		token = answer.optString("token");
		// optInt gives 0 when the answer has no userId.
		userId = answer.optInt("userId");
		// apply writes in the background; the in-memory token is already set, so later requests do
		// not wait for it.
		prefs().edit().putString(TOKEN, token).apply();
		callBack.loginSuccess(token, new UserInfo(userId));
	}

	/**
	 * Logs in with the saved token; without one, or when the server refuses it, opens the login
	 * dialog.
	 */
	public static void autoLogin(final Activity activity, final LoginCallBack callBack) {
		SDKMelteVia.activity = activity;
		// prefs needs activity, which is set just above.
		String saved = prefs().getString(TOKEN, null);
		if (saved == null) {
			openLogin(activity, callBack);
			return;
		}
		post("autoLogin", fields(TOKEN, saved), answer -> {
			// Only 401 drops the saved token and falls back to the dialog. Any other failure, e.g.
			// 1000 when offline, goes to loggedIn and then loginFail, and the token is kept for
			// next time.
			if (answer.optInt("code") == 401) {
				prefs().edit().remove(TOKEN).apply();
				openLogin(activity, callBack);
			} else {
				loggedIn(answer, callBack);
			}
		});
	}

	/**
	 * A dialog to choose the product, the channel and, for cards, the card's number and serial.
	 */
	public static void startPay(Activity activity, final PayBean bean, final PayCallBack callBack) {
		SDKMelteVia.activity = activity;
		// Products and channels come from the config. The spinners show productName and name, and
		// the chosen positions index back into these same arrays.
		final JSONArray products = config.optJSONArray("products");
		final JSONArray channels = config.optJSONArray("channels");
		final Spinner product = spinner(activity, products, "productName");
		final Spinner channel = spinner(activity, channels, "name");
		final EditText cardNumber = edit(activity, "Card number");
		final EditText cardSerial = edit(activity, "Card serial");
		new AlertDialog.Builder(activity).setTitle("Pay")
				.setView(form(activity, product, channel, cardNumber, cardSerial)).setCancelable(false)
				.setPositiveButton("Pay", (dialog, which) -> {
					// Position i of each spinner is element i of its array, because spinner built
					// the labels in array order.
					JSONObject chosenProduct = products.optJSONObject(product.getSelectedItemPosition());
					JSONObject chosenChannel = channels.optJSONObject(channel.getSelectedItemPosition());
					// Starts from the shared order fields, then adds the chosen product and
					// channel, the card inputs and the game's PayBean values.
					Map<String, Object> order = order();
					order.put("productId", chosenProduct.optString("productId"));
					order.put("productName", chosenProduct.optString("productName"));
					order.put("price", chosenProduct.optString("price"));
					// Stored as an Integer because OrderBean.getCode casts it. channelType and
					// cardType keep their JSON type through opt.
					order.put("code", chosenChannel.optInt("code"));
					order.put("channelType", chosenChannel.opt("channelType"));
					order.put("cardType", chosenChannel.opt("cardType"));
					// The card number is sent as orderNo and the serial under both cardSerial and
					// serialNo. Empty inputs become null through text and are left out of the
					// form.
					order.put("orderNo", text(cardNumber));
					order.put("cardSerial", text(cardSerial));
					order.put("serialNo", text(cardSerial));
					order.put("gameOrderId", bean.getGameOrderId());
					order.put("roleId", bean.getRoleId());
					order.put("level", bean.getLevel());
					order.put("gameZoneId", bean.getGameZoneId());
					// Set just before startPay, so payAnswer reports this payment's result to this
					// callback.
					payCallBack = callBack;
					PayManager.getInstance().startPay(SDKMelteVia.activity, order, payAnswer);
				})
				.setNegativeButton("Cancel", (dialog, which) -> callBack.payFail("cancel"))
				.show();
	}

	public static void bindZoon(String serverId, String roleId, String grade, boolean create) {
		// grade is sent as level and create as "true" or "false". The answer is only logged and
		// never reaches the caller.
		post("bindZone", fields("gameZoneId", serverId, "roleId", roleId, "level", grade, "create", String.valueOf(create)),
				answer -> Log.i(TAG, "bindZone " + answer));
	}

	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every result goes to both handlers: PayManager first, then the Facebook helper if init
		// made one.
		PayManager.getInstance().onActivityResult(requestCode, resultCode, data);
		if (functionHelper != null) functionHelper.onActivityResult(requestCode, resultCode, data);
	}

	public static void onPause() {
		if (functionHelper != null) functionHelper.onPause();
	}

	public static void onResume() {
		if (functionHelper != null) functionHelper.onResume();
	}

	public static void onDestory() {
		// The button is removed from its parent before the references are dropped, so a later
		// showFloat builds a fresh button for the new activity.
		if (floatButton != null) ((ViewGroup) floatButton.getParent()).removeView(floatButton);
		floatButton = null;
		activity = null;
	}

	public static void onBackPressed(final Activity activity) {
		// Back asks first: OK finishes the given activity, and Cancel only closes the dialog.
		new AlertDialog.Builder(activity).setTitle("Exit").setMessage("Exit the game?")
				.setPositiveButton("OK", (dialog, which) -> activity.finish())
				.setNegativeButton("Cancel", null)
				.show();
	}

	/**
	 * A button over the activity's content; a click asks to switch account.
	 */
	public static void showFloat() {
		// Without an activity there is no view to add the button to.
		if (activity == null) return;
		// Created once and reused; later calls only make it visible again.
		if (floatButton == null) {
			floatButton = new Button(activity);
			floatButton.setText("Account");
			floatButton.setOnClickListener(view -> new AlertDialog.Builder(view.getContext())
					.setTitle("Switch account").setMessage("Log out and switch account?")
					.setPositiveButton("Yes", (dialog, which) -> {
						// Switching clears the saved and the in-memory token but keeps userId. The
						// game's switch listener, if set, decides what happens next.
						prefs().edit().remove(TOKEN).apply();
						token = null;
						if (switchCallBack != null) switchCallBack.doSwitch();
					})
					.setNegativeButton("No", null)
					.show());
			((ViewGroup) activity.findViewById(android.R.id.content)).addView(floatButton,
					new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
		}
		floatButton.setVisibility(View.VISIBLE);
	}

	public static void hideFloat() {
		if (floatButton != null) floatButton.setVisibility(View.GONE);
	}

	/**
	 * The order fields that come from init and login: the config's pay keys and product list, the
	 * server, the app and the user.
	 */
	private static Map<String, Object> order() {
		Map<String, Object> order = new HashMap<>();
		// Copied with opt, so a missing key gives a null value, which getFields keeps as null and
		// ServerCall leaves out.
		for (String key : new String[] {"currency", "language", "refId", "refSource", "promotionId", "playKey"}) {
			order.put(key, config.opt(key));
		}
		List<String> productList = new ArrayList<>();
		JSONArray products = config.optJSONArray("products");
		// Holds each product's productId in config order. An absent products array gives an empty
		// list.
		for (int i = 0; products != null && i < products.length(); i++) {
			productList.add(products.optJSONObject(i).optString("productId"));
		}
		order.put("productList", productList);
		order.put("url", url);
		// Stored as strings so getFields needs no conversion; userId is "0" before any login.
		order.put("appId", String.valueOf(appId));
		order.put(TOKEN, token);
		order.put("userId", String.valueOf(userId));
		return order;
	}

	private static void post(String path, Map<String, String> fields, ServerCall.Answer answer) {
		// Every SDK request goes to url plus path, e.g. url U and "login" post to U/login.
		ServerCall.post(url + "/" + path, fields, answer);
	}

	/**
	 * The app id and the token, with the given keys and values.
	 */
	private static Map<String, String> fields(String... keysAndValues) {
		// appId and token are put first, so a pair with the same key overrides them. An odd number
		// of arguments throws ArrayIndexOutOfBoundsException at the last key.
		Map<String, String> fields = new HashMap<>();
		fields.put("appId", String.valueOf(appId));
		fields.put(TOKEN, token);
		for (int i = 0; i < keysAndValues.length; i += 2) {
			fields.put(keysAndValues[i], keysAndValues[i + 1]);
		}
		return fields;
	}

	private static SharedPreferences prefs() {
		// Needs activity to be set, which each public entry point that reaches here does first.
		return activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	private static EditText edit(Context context, String hint) {
		EditText edit = new EditText(context);
		edit.setHint(hint);
		return edit;
	}

	private static String text(EditText edit) {
		String text = edit.getText().toString().trim();
		// Blank or whitespace-only input becomes null, so the field is left out of the request.
		return text.isEmpty() ? null : text;
	}

	private static Spinner spinner(Context context, JSONArray items, String label) {
		List<String> labels = new ArrayList<>();
		// Labels follow array order, so a selected position maps back to the same array index.
		for (int i = 0; i < items.length(); i++) {
			labels.add(items.optJSONObject(i).optString(label));
		}
		Spinner spinner = new Spinner(context);
		spinner.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, labels));
		return spinner;
	}

	/**
	 * Stacks the views vertically in the order given.
	 */
	private static LinearLayout form(Context context, View... views) {
		LinearLayout form = new LinearLayout(context);
		form.setOrientation(LinearLayout.VERTICAL);
		for (View view : views) {
			form.addView(view);
		}
		return form;
	}
}
