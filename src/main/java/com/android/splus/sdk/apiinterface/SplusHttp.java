/*
 * Builds each platform-server request by adding gameid, time and an MD5 sign to the caller's
 * fields. It sends the request as a URL-encoded POST on a new thread and posts the reply text back
 * to the main looper. Callers get the body as a string, or null on any failure, and parse it with
 * json, which also maps non-JSON text to null. Each call starts its own thread, so replies can
 * arrive in any order.
 */
package com.android.splus.sdk.apiinterface;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Posts signed forms to the platform server off the main thread and hands the reply back on it.
 */
class SplusHttp {

	interface Reply {
		/** The reply text, or null when the server could not be reached. */
		void onReply(String body);
	}

	/**
	 * Bound to the main looper when the class loads, so replies run on the main thread whichever
	 * thread called post.
	 */
	private static final Handler MAIN = new Handler(Looper.getMainLooper());

	static void post(final String url, InitBean initBean, Map<String, String> params, final Reply reply) {
		// Works on a copy, so the caller's map is not changed. The fields added below override any
		// caller field with the same name.
		final Map<String, String> form = new HashMap<String, String>(params);
		String time = String.valueOf(DateUtil.getUnixTime());
		form.put("gameid", String.valueOf(initBean.getGameid()));
		form.put("time", time);
		// The sign is the MD5 of gameid, time and app key joined with no separator: for game 5,
		// time 1000 and key k, the text hashed is 51000k.
		form.put("sign", MD5Util.getMd5toLowerCase(initBean.getGameid() + time + initBean.getAppkey()));
		// One thread per request; nothing limits how many run at once.
		new Thread(new Runnable() {
			@Override
			public void run() {
				final String body = send(url, form);
				MAIN.post(new Runnable() {
					@Override
					public void run() {
						reply.onReply(body);
					}
				});
			}
		}).start();
	}

	/** The reply as JSON, or null when there is none or it is not JSON. */
	static JSONObject json(String body) {
		try {
			return body == null ? null : new JSONObject(body);
		} catch (Exception e) {
			return null;
		}
	}

	private static String send(String url, Map<String, String> form) {
		try {
			StringBuilder query = new StringBuilder();
			for (Map.Entry<String, String> entry : form.entrySet()) {
				// Null values are left out of the form rather than sent as empty.
				if (entry.getValue() == null) {
					continue;
				}
				// Keys and values are URL-encoded as UTF-8, so an & or = inside them cannot split
				// a field. The HashMap's iteration order decides the order of the fields.
				query.append(query.length() == 0 ? "" : "&").append(URLEncoder.encode(entry.getKey(), "UTF-8"))
						.append('=').append(URLEncoder.encode(entry.getValue(), "UTF-8"));
			}
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			// Ten seconds each to connect and to read. A timeout throws and ends as a null reply.
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = connection.getOutputStream();
			out.write(query.toString().getBytes(StandardCharsets.UTF_8));
			out.close();
			// getInputStream throws on an HTTP error status such as 404 or 500, so those also come
			// back as null, just like an unreachable server.
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			byte[] chunk = new byte[4096];
			// Copies the body in 4 KB chunks until read returns -1 at the end of the stream.
			for (int n; (n = in.read(chunk)) > 0;) {
				buffer.write(chunk, 0, n);
			}
			in.close();
			return buffer.toString("UTF-8");
		} catch (Exception e) {
			SDKLog.d("SplusHttp", url + " " + e);
			return null;
		}
	}
}
