// Stand-in for the Facebook SDK (a sign-in service), not the real library: see README.
package com.facebook.appevents;

import android.content.Context;

/**
 * Notes whether the app is active.
 */
public final class AppEventsLogger {

	private static boolean active;

	public static void activateApp(Context context) {
		active = true;
	}

	public static void deactivateApp(Context context) {
		active = false;
	}

	public static boolean isActive() {
		return active;
	}
}
