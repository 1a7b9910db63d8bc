// Stand-in for the Facebook SDK (a sign-in service), not the real library: see README.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.model.AppInviteContent;

/**
 * Starts the invite screen (action ACTION) for result, answered like the login: it can show while a
 * user is logged in.
 */
public final class AppInviteDialog {

	public static final String ACTION = "com.facebook.APP_INVITE";
	public static final int REQUEST_CODE = 64207;

	public static final class Result {
	}

	public AppInviteDialog(Activity activity) {
	}

	public void registerCallback(CallbackManager callbackManager, FacebookCallback<Result> callback) {
		callbackManager.register(REQUEST_CODE, callback, data -> new Result());
	}

	/**
	 * Only a current access token decides here; the SDK checks whether the dialog can be
	 * presented, not login.
	 */
	public static boolean canShow() {
		return AccessToken.getCurrentAccessToken() != null;
	}

	public static void show(Activity activity, AppInviteContent content) {
		activity.startActivityForResult(new Intent(ACTION).putExtra("applinkUrl", content.getApplinkUrl())
				.putExtra("previewImageUrl", content.getPreviewImageUrl()), REQUEST_CODE);
	}
}
