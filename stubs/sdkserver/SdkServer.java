// Stand-in for the SDK server (a game's server), not the real one: see README. It serves the calls
// that the SDK makes on 127.0.0.1:8191, keeping its state in memory over stubs/sdk-server.json.
package sdkserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class SdkServer {

	private static SdkServer running;

	private JSONObject data;
	/** appId/account to {password, userId}. */
	private final Map<String, String[]> accounts = new HashMap<>();
	/** token to userId. */
	private final Map<String, String> tokens = new HashMap<>();
	/** transactionId to {productId, orderId once paid, appId}. */
	private final Map<String, String[]> transactions = new HashMap<>();
	private final Set<String> usedCards = new HashSet<>();
	/** userId to "zone/role/level/create" of the last bindZone. */
	public final Map<String, String> zones = new ConcurrentHashMap<>();
	private int nextId;

	/**
	 * Starts the server once per process, and lays its state anew from the data file at each call.
	 */
	public static synchronized SdkServer fresh() throws IOException, JSONException {
		if (running == null) {
			running = new SdkServer();
			HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 8191), 0);
			http.createContext("/", running::handle);
			http.start();
		}
		synchronized (running) {
			running.data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/sdk-server.json")),
					StandardCharsets.UTF_8));
			running.accounts.clear();
			running.tokens.clear();
			running.transactions.clear();
			running.usedCards.clear();
			running.zones.clear();
			running.nextId = 10000;
		}
		return running;
	}

	private synchronized void handle(HttpExchange exchange) throws IOException {
		Map<String, String> form = new HashMap<>();
		for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
			String[] field = pair.split("=", 2);
			if (field.length == 2) {
				form.put(URLDecoder.decode(field[0], "UTF-8"), URLDecoder.decode(field[1], "UTF-8"));
			}
		}
		String answer;
		try {
			String path = exchange.getRequestURI().getPath().substring(1);
			answer = answer(path, form, exchange.getRequestHeaders().getFirst("Host")).toString();
		} catch (JSONException | RuntimeException e) {
			answer = "{\"code\":500,\"msg\":\"" + e.getClass().getSimpleName() + "\"}";
		}
		byte[] body = answer.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private JSONObject answer(String path, Map<String, String> form, String host) throws JSONException {
		if (path.equals("pay/official")) return official(form);
		if (path.equals("autoLogin")) {
			String userId = tokens.remove(String.valueOf(form.get("token")));
			return userId == null ? fail(401, "unknown token") : ok().put("token", token(userId)).put("userId", userId);
		}
		JSONObject app = app(form.get("appId"));
		if (app == null) return fail(403, "unknown app");
		JSONObject config = app.getJSONObject("config");
		if (path.equals("init")) {
			return app.getString("appKey").equals(form.get("appKey")) ? ok().put("config", config) : fail(403, "wrong key");
		}
		if (path.equals("login")) return login(app, form);
		String userId = tokens.get(String.valueOf(form.get("token")));
		if (userId == null) return fail(401, "unknown token");
		switch (path) {
			case "bindZone":
				zones.put(userId, form.get("gameZoneId") + "/" + form.get("roleId") + "/" + form.get("level") + "/"
						+ form.get("create"));
				return ok();
			case "pay/card":
				return card(form);
			case "pay/cardWeb":
			case "pay/preOfficial":
				JSONObject product = product(config, form.get("productId"));
				if (product == null) return fail(404, "unknown product");
				if (path.equals("pay/preOfficial")) {
					String transactionId = "T" + ++nextId;
					transactions.put(transactionId, new String[] {product.getString("productId"), null, form.get("appId")});
					return ok().put("transactionId", transactionId);
				}
				String orderId = "MV" + ++nextId;
				return ok().put("orderId", orderId).put("amount", product.getDouble("price"))
						.put("currency", config.getString("currency"))
						.put("description", "http://" + host + "/pay/web?orderId=" + orderId);
			default:
				return fail(404, "unknown call " + path);
		}
	}

	private JSONObject login(JSONObject app, Map<String, String> form) throws JSONException {
		String fbId = form.get("fbId");
		boolean facebook = fbId != null && !fbId.isEmpty();
		String account = facebook ? "fb:" + fbId : form.get("account");
		String password = facebook ? "" : form.get("password");
		if (account == null || account.isEmpty() || password == null || (!facebook && password.isEmpty())
				|| (facebook && (form.get("name") == null || form.get("name").isEmpty()))) {
			return fail(400, "empty field");
		}
		String key = app.getString("appId") + "/" + account;
		if (!accounts.containsKey(key)) accounts.put(key, new String[] {password, String.valueOf(++nextId)});
		String[] user = accounts.get(key);
		if (!user[0].equals(password)) return fail(401, "wrong password");
		return ok().put("token", token(user[1])).put("userId", Integer.parseInt(user[1]));
	}

	private JSONObject card(Map<String, String> form) throws JSONException {
		JSONArray cards = data.getJSONArray("cards");
		for (int i = 0; i < cards.length(); i++) {
			JSONObject card = cards.getJSONObject(i);
			if (card.getString("number").equals(form.get("orderNo")) && card.getString("serial").equals(form.get("cardSerial"))) {
				if (!usedCards.add(card.getString("number"))) return fail(409, "used card");
				return ok().put("orderId", "MV" + ++nextId).put("amount", card.getDouble("value"))
						.put("currency", card.getString("currency"));
			}
		}
		return fail(404, "unknown card");
	}

	private JSONObject official(Map<String, String> form) throws JSONException {
		String[] transaction = transactions.get(String.valueOf(form.get("transactionId")));
		if (transaction == null) return fail(404, "unknown transaction");
		if (transaction[1] != null) return fail(409, "used transaction");
		String productId = new JSONObject(String.valueOf(form.get("purchaseData"))).optString("productId");
		if (!productId.equals(transaction[0])) return fail(400, "product mismatch");
		transaction[1] = "MV" + ++nextId;
		JSONObject config = app(transaction[2]).getJSONObject("config");
		return ok().put("orderId", transaction[1]).put("amount", product(config, productId).getDouble("price"))
				.put("currency", config.getString("currency"));
	}

	private JSONObject app(String appId) throws JSONException {
		JSONArray apps = data.getJSONArray("apps");
		for (int i = 0; i < apps.length(); i++) {
			if (apps.getJSONObject(i).getString("appId").equals(appId)) return apps.getJSONObject(i);
		}
		return null;
	}

	private static JSONObject product(JSONObject config, String productId) throws JSONException {
		JSONArray products = config.getJSONArray("products");
		for (int i = 0; i < products.length(); i++) {
			if (products.getJSONObject(i).getString("productId").equals(productId)) return products.getJSONObject(i);
		}
		return null;
	}

	private String token(String userId) {
		String token = UUID.randomUUID().toString();
		tokens.put(token, userId);
		return token;
	}

	private static JSONObject ok() throws JSONException {
		return new JSONObject().put("code", 200);
	}

	private static JSONObject fail(int code, String msg) throws JSONException {
		return new JSONObject().put("code", code).put("msg", msg);
	}
}
