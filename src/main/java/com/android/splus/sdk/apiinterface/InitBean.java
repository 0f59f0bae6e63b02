/*
 * Carries the game id, app key and channel properties that every platform-server request is signed
 * with, and asks the server to accept the game. initSplus posts an empty form to /init, and
 * SplusHttp adds gameid, time and sign from this bean. The answer arrives on the main thread as a
 * single true or false.
 */
package com.android.splus.sdk.apiinterface;

import android.app.Activity;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Properties;

/**
 * The game's identity on the platform server, and the channel's settings.
 */
public class InitBean {

	public interface InitBeanSuccess {
		void initBeaned(boolean success);
	}

	private final Integer gameid;
	private final String appkey;
	private final Properties properties;

	public InitBean(Integer gameid, String appkey, Properties properties) {
		this.gameid = gameid;
		this.appkey = appkey;
		this.properties = properties;
	}

	public Integer getGameid() {
		return gameid;
	}

	public String getAppkey() {
		return appkey;
	}

	public Properties getProperties() {
		return properties;
	}

	/**
	 * Asks the platform server whether it accepts this game; the answer comes on the main thread.
	 */
	public void initSplus(Activity activity, InitCallBack initCallBack, final InitBeanSuccess initBeanSuccess) {
		SplusHttp.post(APIConstants.SPLUS_URL + "/init", this, new HashMap<String, String>(), new SplusHttp.Reply() {
			@Override
			public void onReply(String body) {
				JSONObject json = SplusHttp.json(body);
				// Only a JSON reply with code 1 counts as success. An unreachable server, non-JSON
				// text or any other code all give false.
				initBeanSuccess.initBeaned(json != null && json.optInt("code") == 1);
			}
		});
	}
}
