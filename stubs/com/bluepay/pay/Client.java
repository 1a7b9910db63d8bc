// Stand-in for BluePay's SDK (a billing service), not the real library: see README.
package com.bluepay.pay;

import android.app.Activity;
import android.util.Log;

import com.bluepay.interfaceClass.BlueInitCallback;

import java.util.List;

public final class Client {

	public static void setRefInfo(String language, String refId, String refSource, String promotionId,
			List<String> objects) {
		Log.i("BluePay", "setRefInfo " + language + " " + refId + " " + refSource + " " + promotionId);
	}

	/**
	 * Answers at once that init is complete.
	 */
	public static void init(Activity activity, BlueInitCallback callback) {
		callback.initComplete(null, "200");
	}
}
