// Stand-in for the Facebook SDK (a sign-in service), not the real library: see README.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

	private static String applicationId;
	private static Context applicationContext;

	public static void sdkInitialize(Context context) {
		if (applicationId == null) applicationId = "";
		applicationContext = context.getApplicationContext();
	}

	public static Context getApplicationContext() {
		return applicationContext;
	}

	public static String getApplicationId() {
		return applicationId;
	}

	public static void setApplicationId(String applicationId) {
		FacebookSdk.applicationId = applicationId;
	}
}
