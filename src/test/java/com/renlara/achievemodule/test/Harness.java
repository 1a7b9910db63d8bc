/*
 * Prepares each test's world: fresh SDK server state, the Play billing binder registered for the
 * billing bind intent, SDK statics reset by reflection, and no queued BluePay replies. settle and
 * pause drive the Robolectric main looper while worker threads answer, and call posts straight to
 * the server at URL. start must run before a test uses the SDK, because it resets what the listed
 * classes keep in static fields.
 */
package com.renlara.achievemodule.test;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.android.vending.billing.PlayBillingStandIn;
import com.bluepay.pay.BluePay;
import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.meltevia.pay.PayManager;
import com.meltevia.pay.channel.GooglePlayPay;
import com.meltevia.pay.request.ServerCall;
import com.meltevia.sdk.SDKMelteVia;
import com.renlara.achievemodule.AchieveSDK;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import sdkserver.SdkServer;

/**
 * What the tests and the start share: the SDK server and Play billing stand-ins, as a device would
 * have them, and a wait for the answers of worker threads.
 */
public final class Harness {

	/**
	 * Base address of the SDK server; direct calls and the expected web payment address are built
	 * from it.
	 */
	public static final String URL = "http://sdk-test.example:8191";

	/**
	 * Lays the SDK server's state anew, registers the Play billing stand-in for the billing bind
	 * intent, and clears the state that the SDK and the stand-ins keep in static fields.
	 */
	public static PlayBillingStandIn start() throws Exception {
		SdkServer.fresh();
		Application application = RuntimeEnvironment.getApplication();
		PlayBillingStandIn play = new PlayBillingStandIn(application);
		registerPlay(play);
		clearSdk();
		// Leaves no replies queued for BluePay.
		BluePay.answerWith();
		return play;
	}

	/**
	 * Clears the state that the SDK and the Facebook stand-in keep in static fields.
	 */
	public static void clearSdk() throws IllegalAccessException {
		// Only non-final statics of these classes are reset; final statics, and statics in any
		// other class, keep their values across tests.
		for (Class<?> type : new Class<?>[] {PayManager.class, GooglePlayPay.class, SDKMelteVia.class, AchieveSDK.class,
				FacebookSdk.class, AccessToken.class, AppEventsLogger.class}) {
			for (Field field : type.getDeclaredFields()) {
				if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())) {
					field.setAccessible(true);
					// int is set to 0, boolean to false and everything else to null; a static of
					// another primitive type, such as long, would make set throw.
					field.set(null, field.getType() == int.class ? (Object) 0 : field.getType() == boolean.class ? false : null);
				}
			}
		}
	}

	/**
	 * Registers play (null: a binder that is not Play's) for the billing bind intent.
	 */
	public static void registerPlay(PlayBillingStandIn play) {
		// The bind intent must carry Play's package for the registered service to be found.
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
				new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
				new ComponentName("com.android.vending", "InAppBillingService"), play);
	}

	/**
	 * Runs the main looper until done holds, as worker threads answer.
	 */
	public static void settle(BooleanSupplier done) throws InterruptedException {
		// At most 1000 rounds, each sleeping 10 ms, so at least ten seconds pass before giving up.
		for (int i = 0; i < 1000; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) return;
			Thread.sleep(10);
		}
		throw new AssertionError("no answer in time");
	}

	/**
	 * Runs the main looper for a while, for answers that are not to come.
	 */
	public static void pause() throws InterruptedException {
		// 30 rounds of 10 ms, about 0.3 s, with no condition to end early.
		for (int i = 0; i < 30; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	/**
	 * Calls the SDK server directly.
	 */
	public static JSONObject call(String path, String... keysAndValues) {
		Map<String, String> fields = new HashMap<>();
		// Arguments alternate key and value; for a repeated key the last value wins.
		for (int i = 0; i < keysAndValues.length; i += 2) {
			fields.put(keysAndValues[i], keysAndValues[i + 1]);
		}
		return ServerCall.post(URL + "/" + path, fields);
	}
}
