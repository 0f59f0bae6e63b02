/*
 * Plays the game in SDK tests. Each Game gets its own Robolectric activity and InitBean, records
 * every SDK callback as a short string in results, and keeps the user from the last successful
 * login. A single PlatformServer, with game 1001 registered, starts once when the class loads and
 * publishes its URL in the system property splus.url. The static helpers move the main looper
 * forward, waiting in real time for network answers, and find or press the newest dialog.
 */
package com.android.splus.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.widget.Button;

import com.android.splus.sdk.apiinterface.InitBean;
import com.android.splus.sdk.apiinterface.InitCallBack;
import com.android.splus.sdk.apiinterface.LoginCallBack;
import com.android.splus.sdk.apiinterface.LogoutCallBack;
import com.android.splus.sdk.apiinterface.RechargeBean;
import com.android.splus.sdk.apiinterface.RechargeCallBack;
import com.android.splus.sdk.apiinterface.UserModel;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.function.BooleanSupplier;

import splus.server.PlatformServer;

/**
 * The game's side in tests: the platform server stand-in, an Activity, and callbacks that record
 * what the SDK answered.
 */
public class Game implements InitCallBack, LoginCallBack, RechargeCallBack, LogoutCallBack {

	public static final int GAME_ID = 1001;
	public static final String APP_KEY = "key1001";
	/**
	 * GAME_ID and APP_KEY are constants, so they already have their values when this initializer
	 * runs.
	 */
	public static final PlatformServer SERVER = startServer();

	public final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	public final InitBean initBean = new InitBean(GAME_ID, APP_KEY, new Properties());
	public final List<String> results = new ArrayList<String>();
	public UserModel user;

	private static PlatformServer startServer() {
		try {
			PlatformServer server = new PlatformServer();
			server.addGame(GAME_ID, APP_KEY);
			System.setProperty("splus.url", server.url());
			return server;
		} catch (Exception e) {
			// A failing start becomes an error at class load, which fails every test that touches
			// Game.
			throw new IllegalStateException(e);
		}
	}

	public static RechargeBean order(float money) {
		return new RechargeBean(money, "game-order-1", "s1", "r1", "role", "");
	}

	/** Runs the main looper until the SDK has answered n times in all, then the last answer. */
	public String await(final int n) {
		waitFor(new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				return results.size() >= n;
			}
		});
		// Answers are counted from this Game's creation, so await(3) returns the third answer even
		// if a fourth has arrived. It returns null if fewer than n came in time.
		return results.size() < n ? null : results.get(n - 1);
	}

	/** Runs the main looper, while the network answers, until done or five seconds. */
	public static void waitFor(BooleanSupplier done) {
		// Runs at most 500 rounds of idle plus a 10 ms real sleep, about five seconds in all. The
		// sleep gives network threads time to post their replies.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
		// One more idle runs whatever arrived during the last sleep, even on timeout.
		idle();
	}

	/** Waits for an AlertDialog newer than the one given. */
	public static AlertDialog awaitAlert(final AlertDialog before) {
		waitFor(new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				// This is an identity check: with before null, any shown alert ends the wait.
				return ShadowAlertDialog.getLatestAlertDialog() != before;
			}
		});
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	public static void idle() {
		// idle runs only tasks already due. Delayed ones need idleFor, as the tests use for
		// two-second delays.
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static AlertDialog alert() {
		idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Presses a button of the newest AlertDialog. */
	public static void press(int which) {
		Button button = alert().getButton(which);
		button.performClick();
		idle();
	}

	public static Dialog dialog() {
		idle();
		return ShadowDialog.getLatestDialog();
	}

	@Override
	public void initSuccess(int code, String msg) {
		results.add("init " + code);
	}

	@Override
	public void initFaile(int code, String msg) {
		// Success and failure are recorded alike, so tests tell them apart by the code, such as
		// 6001 or 6002.
		results.add("init " + code);
	}

	@Override
	public void loginSuccess(UserModel userModel) {
		user = userModel;
		results.add("login " + userModel.getUid());
	}

	@Override
	public void loginFaile(int code, String msg) {
		results.add("login " + code);
	}

	@Override
	public void rechargeSuccess(UserModel userModel) {
		results.add("recharge " + userModel.getUid());
	}

	@Override
	public void rechargeFaile(int code, String msg) {
		results.add("recharge " + code);
	}

	@Override
	public void logoutCallBack() {
		results.add("logout");
	}
}
