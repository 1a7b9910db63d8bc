// Stand-in for the Facebook SDK (a sign-in service), not the real library: see README.
package com.facebook.share.internal;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

/**
 * Starts the like screen (action ACTION) for result, answered like the login.
 */
public final class LikeDialog {

	public static final String ACTION = "com.facebook.LIKE";
	public static final int REQUEST_CODE = 64208;
	private final Activity activity;

	public static final class Result {
	}

	public LikeDialog(Activity activity) {
		this.activity = activity;
	}

	public void registerCallback(CallbackManager callbackManager, FacebookCallback<Result> callback) {
		callbackManager.register(REQUEST_CODE, callback, data -> new Result());
	}

	public void show(LikeContent content) {
		activity.startActivityForResult(new Intent(ACTION).putExtra("objectId", content.getObjectId())
				.putExtra("objectType", content.getObjectType()), REQUEST_CODE);
	}
}
