// Stand-in for the Facebook SDK (a sign-in service), not the real library: see README.
package com.facebook;

public interface FacebookCallback<R> {

	void onSuccess(R result);

	void onCancel();

	void onError(FacebookException error);
}
