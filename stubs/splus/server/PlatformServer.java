// Stand-in for the platform server at APIConstants.SPLUS_URL, which this build cannot reach: a small
// HTTP server on loopback that keeps games, accounts, sessions, orders and each account's
// game-currency balance in memory. Every request is signed with md5(gameid + time + appkey).
package splus.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class PlatformServer {

	static class Account {
		final int uid;
		final String sessionid = UUID.randomUUID().toString().replace("-", "");
		int balance;

		Account(int uid) {
			this.uid = uid;
		}
	}

	private final HttpServer server;
	private final Map<String, String> games = new ConcurrentHashMap<String, String>();
	private final Map<String, Account> accounts = new ConcurrentHashMap<String, Account>();
	private final Map<Integer, Account> byUid = new ConcurrentHashMap<Integer, Account>();
	private final Map<String, Map<String, String>> lastRequests = new ConcurrentHashMap<String, Map<String, String>>();
	private int orders;

	/** Starts on a free loopback port. */
	public PlatformServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				String path = exchange.getRequestURI().getPath();
				Map<String, String> form = parse(exchange.getRequestBody());
				lastRequests.put(path, form);
				String reply;
				try {
					reply = answer(path, form).toString();
				} catch (JSONException e) {
					reply = "{}";
				}
				byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
				exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
				exchange.sendResponseHeaders(200, bytes.length);
				OutputStream out = exchange.getResponseBody();
				out.write(bytes);
				out.close();
			}
		});
		server.start();
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	public void addGame(int gameid, String appkey) {
		games.put(String.valueOf(gameid), appkey);
	}

	/** A test's own call: credits an account's game currency. */
	public void addBalance(int uid, int amount) {
		byUid.get(uid).balance += amount;
	}

	public int balance(int uid) {
		return byUid.get(uid).balance;
	}

	/** The last form posted to a path, or null. */
	public Map<String, String> lastRequest(String path) {
		return lastRequests.get(path);
	}

	private synchronized JSONObject answer(String path, Map<String, String> form) throws JSONException {
		String appkey = games.get(String.valueOf(form.get("gameid")));
		if (appkey == null || !md5(form.get("gameid") + form.get("time") + appkey).equals(form.get("sign"))) {
			return refuse("unknown game or bad sign");
		}
		if ("/init".equals(path) || "/statics".equals(path)) {
			return new JSONObject().put("code", 1).put("msg", "ok");
		}
		if ("/login".equals(path)) {
			String puid = form.get("partner_uid");
			if (puid == null || puid.isEmpty()) {
				return refuse("no partner user");
			}
			String key = form.get("partner_type") + ":" + puid;
			Account account = accounts.get(key);
			if (account == null) {
				account = new Account(10000 + accounts.size() + 1);
				accounts.put(key, account);
				byUid.put(account.uid, account);
			}
			return new JSONObject().put("code", 1).put("msg", "ok").put("data", new JSONObject()
					.put("uid", account.uid).put("passport", "sp" + account.uid).put("sessionid", account.sessionid));
		}
		Account account = form.get("uid") == null ? null : byUid.get(Integer.valueOf(form.get("uid")));
		if (account == null || !account.sessionid.equals(form.get("sessionid"))) {
			return refuse("not logged in");
		}
		int cost;
		try {
			cost = (int) Math.ceil(Float.parseFloat(form.get("money")));
		} catch (RuntimeException e) {
			cost = 0;
		}
		if (cost <= 0) {
			return refuse("bad amount");
		}
		if ("/pay/order".equals(path)) {
			JSONObject reply = new JSONObject().put("code", 1).put("msg", "ok");
			if (form.get("partner_type") != null) {
				// A YSDK account pays from its game currency, through /yyb/buyGoods.
				return reply.put("ext", new JSONObject().put("status", "-2"));
			}
			return reply.put("data", new JSONObject().put("orderid", "SP" + (++orders)));
		}
		if ("/yyb/buyGoods".equals(path)) {
			String token = form.get("partner_access_token");
			if (token == null || token.isEmpty()) {
				return refuse("bad token");
			}
			JSONObject ext = new JSONObject();
			if (account.balance >= cost) {
				account.balance -= cost;
				ext.put("status", "1").put("orderid", "SP" + (++orders));
			} else {
				ext.put("status", "-1").put("needBuyCurrency", String.valueOf(cost - account.balance));
			}
			ext.put("balance", String.valueOf(account.balance));
			return new JSONObject().put("code", 1).put("msg", "1".equals(ext.get("status")) ? "道具已发放" : "游戏币不足")
					.put("ext", ext);
		}
		return refuse("no such call");
	}

	private static JSONObject refuse(String msg) throws JSONException {
		return new JSONObject().put("code", 0).put("msg", msg);
	}

	private static Map<String, String> parse(InputStream in) throws IOException {
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		byte[] chunk = new byte[4096];
		for (int n; (n = in.read(chunk)) > 0;) {
			buffer.write(chunk, 0, n);
		}
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : buffer.toString("UTF-8").split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return form;
	}

	private static String md5(String text) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
