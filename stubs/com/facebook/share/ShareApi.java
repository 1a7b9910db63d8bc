// Stand-in for the Facebook SDK (a sign-in service), not the real library: see README.
package com.facebook.share;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.model.ShareContent;

/**
 * Posts as the logged-in user: a new post id each time, or an error when nobody is logged in.
 */
public final class ShareApi {

	private static int posts;

	public static void share(ShareContent content, FacebookCallback<Sharer.Result> callback) {
		AccessToken token = AccessToken.getCurrentAccessToken();
		if (token == null) {
			callback.onError(new FacebookException("nobody is logged in"));
		} else {
			// The post id is made up locally; Facebook's ShareApi posts over the network.
			callback.onSuccess(new Sharer.Result(token.getUserId() + "_" + ++posts));
		}
	}
}
