// Stand-in for the Facebook SDK (a sign-in service), not the real library: see README.
package com.facebook.share.internal;

import android.app.Activity;
import android.content.Intent;

/**
 * Starts the like screen (action ACTION); nothing awaits its answer.
 */
public final class LikeDialog {

	public static final String ACTION = "com.facebook.LIKE";
	private final Activity activity;

	public LikeDialog(Activity activity) {
		this.activity = activity;
	}

	public void show(LikeContent content) {
		activity.startActivity(new Intent(ACTION).putExtra("objectId", content.getObjectId())
				.putExtra("objectType", content.getObjectType()));
	}
}
