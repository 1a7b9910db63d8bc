// Stand-in for the Facebook SDK (a sign-in service), not the real library: see README.
package com.facebook;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answers on the main looper: "/me" with the requested fields of the token's profile, any other
 * path as the object {"id": path}. Without a network the request fails: its response has no JSON.
 */
public final class GraphRequest {

	public interface Callback {
		void onCompleted(GraphResponse response);
	}

	private final AccessToken token;
	private final String graphPath;
	private final Bundle parameters;
	private final Callback callback;

	public GraphRequest(AccessToken token, String graphPath, Bundle parameters, HttpMethod method, Callback callback) {
		this.token = token;
		this.graphPath = graphPath;
		this.parameters = parameters;
		this.callback = callback;
	}

	public static GraphRequest newGraphPathRequest(AccessToken token, String graphPath, Callback callback) {
		return new GraphRequest(token, graphPath, null, HttpMethod.GET, callback);
	}

	public void executeAsync() {
		ConnectivityManager connectivity = (ConnectivityManager) FacebookSdk.getApplicationContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Builds the reply locally from the token's fields; Facebook's GraphRequest fetches it
		// from the server over the network.
		JSONObject json = connectivity.getActiveNetworkInfo() == null ? null : answer();
		new Handler(Looper.getMainLooper()).post(() -> callback.onCompleted(new GraphResponse(json)));
	}

	private JSONObject answer() {
		try {
			JSONObject json = new JSONObject();
			if (!graphPath.equals("/me")) return json.put("id", graphPath);
			String fields = parameters == null ? "id,name" : parameters.getString("fields", "id,name");
			for (String field : fields.split(",")) json.put(field, token.field(field));
			return json;
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}
}
