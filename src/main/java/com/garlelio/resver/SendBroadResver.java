/*
 * Static helper that wraps a result in an Intent and broadcasts it; a receiver registers for
 * ACTION and reads the result under EXTRA_RESULT.
 */
package com.garlelio.resver;

import android.content.Context;
import android.content.Intent;

import java.io.Serializable;

/**
 * Tells the app of each Facebook result by a broadcast: action ACTION, the result in the extra
 * EXTRA_RESULT.
 */
public class SendBroadResver {

	public static final String ACTION = "com.garlelio.FACEBOOK_RESULT";
	public static final String EXTRA_RESULT = "result";

	public static void sendBroad(Context context, Serializable result) {
		// The result must be Serializable because it goes in through Intent.putExtra's
		// Serializable overload.
		context.sendBroadcast(new Intent(ACTION).putExtra(EXTRA_RESULT, result));
	}
}
