// Stand-in for the Facebook SDK (a sign-in service), not the real library: see README.
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands each screen's activity result to the callback registered for its request code: an "error"
 * extra is an error, RESULT_OK a success, anything else a cancel.
 */
public final class CallbackManager {

	public static final class Factory {
		public static CallbackManager create() {
			return new CallbackManager();
		}
	}

	/**
	 * What the callback gets from a successful result's data.
	 */
	public interface Answer<R> {
		R success(Intent data);
	}

	private final Map<Integer, Registration<?>> registrations = new HashMap<>();

	/**
	 * Facebook's CallbackManager is an interface with no such public method; registration happens
	 * inside its implementation.
	 */
	public <R> void register(int requestCode, FacebookCallback<R> callback, Answer<R> answer) {
		registrations.put(requestCode, new Registration<>(callback, answer));
	}

	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		Registration<?> registration = registrations.get(requestCode);
		if (registration == null) return false;
		registration.deliver(resultCode, data);
		return true;
	}

	private static final class Registration<R> {
		private final FacebookCallback<R> callback;
		private final Answer<R> answer;

		Registration(FacebookCallback<R> callback, Answer<R> answer) {
			this.callback = callback;
			this.answer = answer;
		}

		void deliver(int resultCode, Intent data) {
			String error = data == null ? null : data.getStringExtra("error");
			if (error != null) {
				callback.onError(new FacebookException(error));
			} else if (resultCode == Activity.RESULT_OK) {
				callback.onSuccess(answer.success(data));
			} else {
				callback.onCancel();
			}
		}
	}
}
