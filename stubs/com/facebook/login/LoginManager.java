// Stand-in for the Facebook SDK (a sign-in service), not the real library: see README.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookSdk;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Starts the login screen (action ACTION) for result; its RESULT_OK data carries the user's "id",
 * "name" and "email", who then becomes the logged-in user.
 */
public final class LoginManager {

	public static final String ACTION = "com.facebook.LOGIN";
	public static final int REQUEST_CODE = 64206;
	private static final LoginManager instance = new LoginManager();

	public static LoginManager getInstance() {
		return instance;
	}

	public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
		callbackManager.register(REQUEST_CODE, callback, data -> {
			AccessToken token = new AccessToken(data.getStringExtra("id"), data.getStringExtra("name"),
					data.getStringExtra("email"));
			AccessToken.setCurrentAccessToken(token);
			return new LoginResult(token);
		});
	}

	public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
		logIn(activity, permissions);
	}

	public void logInWithPublishPermissions(Activity activity, Collection<String> permissions) {
		logIn(activity, permissions);
	}

	private void logIn(Activity activity, Collection<String> permissions) {
		// Facebook's LoginManager opens its own login activity or the Facebook app; this stub
		// starts a bare ACTION intent that a test must answer itself.
		activity.startActivityForResult(new Intent(ACTION).putExtra("applicationId", FacebookSdk.getApplicationId())
				.putStringArrayListExtra("permissions", new ArrayList<>(permissions)), REQUEST_CODE);
	}

	public void logOut() {
		AccessToken.setCurrentAccessToken(null);
	}
}
