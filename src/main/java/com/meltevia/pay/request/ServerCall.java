/*
 * Does one form-encoded POST and always returns a JSONObject: the parsed answer, or a made-up one
 * with code CONNECT_FAILED. The three-argument overload runs the blocking one on a new thread and
 * posts the result to the main looper, so callers' Answer code runs on the UI thread. The
 * two-argument overload blocks and must stay off the main thread, where Android forbids network
 * access.
 */
package com.meltevia.pay.request;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Posts a form to the SDK server, for the pay requests and the SDK facade alike.
 */
public final class ServerCall {

	/**
	 * The code of a request that could not reach the server or read its answer.
	 */
	public static final int CONNECT_FAILED = 1000;

	public interface Answer {
		void onAnswer(JSONObject answer);
	}

	/**
	 * Posts on a worker thread and hands the answer over on the main thread.
	 */
	public static void post(final String url, final Map<String, String> fields, final Answer answer) {
		// Made on the calling thread but bound to the main looper, so answers land on the UI
		// thread whichever thread called.
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread(() -> {
			final JSONObject json = post(url, fields);
			main.post(() -> answer.onAnswer(json));
		}).start();
	}

	/**
	 * Posts at once: the server's JSON answer, or code CONNECT_FAILED.
	 */
	public static JSONObject post(String url, Map<String, String> fields) {
		try {
			StringBuilder body = new StringBuilder();
			// Null values are skipped, so an unset field is left out of the body rather than sent
			// as "null". Keys and values are URL-encoded, e.g. a=1 and b="x y" give a=1&b=x+y, in
			// the map's iteration order.
			for (Map.Entry<String, String> field : fields.entrySet()) {
				if (field.getValue() == null) continue;
				if (body.length() > 0) body.append('&');
				body.append(URLEncoder.encode(field.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(field.getValue(), "UTF-8"));
			}
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			// A ten-second limit on connecting and on each read, so a stalled server ends in
			// CONNECT_FAILED instead of holding the worker thread.
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			// setDoOutput makes HttpURLConnection send a POST carrying the body below.
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			// Closing the stream completes the request body before the response is read.
			try (OutputStream out = connection.getOutputStream()) {
				out.write(body.toString().getBytes(StandardCharsets.UTF_8));
			}
			ByteArrayOutputStream read = new ByteArrayOutputStream();
			// getInputStream throws IOException for HTTP error statuses such as 500, so these also
			// become CONNECT_FAILED and the server's error body is not read.
			try (InputStream in = connection.getInputStream()) {
				byte[] buffer = new byte[4096];
				// read returns -1 at the end of the stream, which ends the loop.
				for (int n; (n = in.read(buffer)) > 0; ) read.write(buffer, 0, n);
			}
			// A body that is not a JSON object, e.g. an HTML page, throws JSONException and is
			// handled like a connection failure.
			return new JSONObject(read.toString("UTF-8"));
		} catch (IOException | JSONException e) {
			try {
				// msg carries the exception text. Code 1000 is not 200, so PayRequests and
				// SDKMelteVia treat the request as failed.
				return new JSONObject().put("code", CONNECT_FAILED).put("msg", String.valueOf(e));
			} catch (JSONException never) {
				throw new IllegalStateException(never);
			}
		}
	}
}
