/*
 * Runs each test twice, once per YSDK adapter, named by its class. setUp clears any YSDK login,
 * sets the pay answer and initializes a fresh adapter, so every test starts with init 6001 as
 * result 1 and later results count on from 2. Logins go through the chooser buttons and orders
 * through the alert each order raises. The PlatformServer's last requests show what the adapters
 * sent.
 */
package com.android.splus.sdk._tencent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.android.splus.sdk.Game;
import com.android.splus.sdk.apiinterface.AbstractIPayManager;
import com.pmly.sy37.R;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.user.UserLoginRet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collection;
import java.util.Map;

/** Both YSDK adapters, end to end through the real classes and the stand-ins. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class TencentChannelTest {

	@Parameters(name = "{0}")
	public static Collection<Object[]> adapters() {
		return Arrays.asList(new Object[][] { { "_Tencent" }, { "_Tencent20180808" } });
	}

	private final String adapter;
	private Game game;
	private AbstractIPayManager sdk;

	public TencentChannelTest(String adapter) {
		this.adapter = adapter;
	}

	@Before
	public void setUp() {
		YSDKApi.logout();
		YSDKApi.setPayAnswer(0, 2);
		game = new Game();
		sdk = start();
		sdk.init(game.activity, Game.GAME_ID, Game.APP_KEY, game, true, 0);
		assertEquals("init 6001", game.await(1));
	}

	/** A new adapter, as on a new start of the game. */
	private AbstractIPayManager start() {
		// The test parameter picks the class. A new instance with onCreate acts like a new start,
		// keeping whatever login record YSDK holds.
		AbstractIPayManager manager = "_Tencent".equals(adapter) ? new _Tencent() : new _Tencent20180808();
		manager.setInitBean(game.initBean);
		manager.onCreate(game.activity);
		return manager;
	}

	/** Taps a button of the login chooser; _Tencent then logs in after its 2 s dialog. */
	private String tap(int button) {
		// Counting first makes await wait for the answer to this tap, whatever came before.
		int answers = game.results.size();
		Game.dialog().findViewById(button).performClick();
		Game.idle();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		return game.await(answers + 1);
	}

	private String login(int button) {
		sdk.login(game.activity, game);
		return tap(button);
	}

	private AlertDialog orderAnswer(float money) {
		// The alert shown before the order is remembered, so awaitAlert waits for the new one.
		AlertDialog before = Game.alert();
		sdk.recharge(game.activity, Game.order(money), game);
		return Game.awaitAlert(before);
	}

	@Test
	public void qqAndWeChatLogIntoTheServerAndASecondLoginSwitches() {
		String qq = login(R.id.dialog_qq_login);
		assertEquals("login " + game.user.getUid(), qq);
		// In these checks, partner_type is 1 for a QQ login and 2 for WeChat.
		assertEquals("1", Game.SERVER.lastRequest("/login").get("partner_type"));

		String weChat = login(R.id.dialog_wx_login);
		assertNotEquals(qq, weChat);
		assertEquals("2", Game.SERVER.lastRequest("/login").get("partner_type"));
	}

	@Test
	public void aLoginRecordLogsInWithoutTheChooser() {
		String first = login(R.id.dialog_qq_login);
		sdk = start();
		sdk.login(game.activity, game);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// The results so far are init, the first login and this login, so the third must repeat
		// the first uid.
		assertEquals(first, game.await(3));
	}

	@Test
	public void aFailedLoginAfterATapReports8002AndTheChooserReturns() {
		YSDKApi.setLoginFlag(1001);
		// With flag 1001 the QQ login fails, and the chooser stays open for another try.
		assertEquals("login 8002", login(R.id.dialog_qq_login));
		assertNotNull(Game.dialog().findViewById(R.id.dialog_qq_login));
		assertEquals(true, Game.dialog().isShowing());

		YSDKApi.setLoginFlag(3100);
		Game.dialog().findViewById(R.id.dialog_wx_login).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// There are still two results, init and the failure: with flag 3100 the tap closes the
		// chooser without a callback.
		assertEquals(2, game.results.size());
		assertEquals(false, Game.dialog().isShowing());
	}

	@Test
	public void aCoveredOrderIsDeliveredFromTheBalance() {
		login(R.id.dialog_qq_login);
		Game.SERVER.addBalance(game.user.getUid(), 6);
		AlertDialog delivered = orderAnswer(6);
		assertEquals("道具已发放", shadowOf(delivered).getMessage());
		Game.press(DialogInterface.BUTTON_POSITIVE);
		assertEquals("recharge " + game.user.getUid(), game.await(3));
		// The order of 6 used the whole balance of 6, leaving 0.
		assertEquals(0, Game.SERVER.balance(game.user.getUid()));

		Map<String, String> order = Game.SERVER.lastRequest("/yyb/buyGoods");
		assertEquals("-1", order.get("sandbox"));
		assertEquals("1", order.get("serverCode"));
		assertEquals("1", order.get("partner_type"));
		assertNotNull(order.get("partner_uid"));
		assertNotNull(order.get("partner_access_token"));
		assertNotNull(order.get("partner_pf"));
		assertNotNull(order.get("partner_pfkey"));
	}

	@Test
	public void aShortBalanceIsBoughtThroughYsdk() {
		login(R.id.dialog_wx_login);
		assertEquals("游戏币不足", shadowOf(orderAnswer(6)).getMessage());
		Game.press(DialogInterface.BUTTON_POSITIVE);
		// With pay answer (0, 2) from setUp, the short order ends in 1002 as the third result.
		assertEquals("recharge 1002", game.await(3));

		// Once the pay screen has closed, YSDK's logins count again.
		sdk.switchAccount(game.activity, game);
		// tap waits for the fourth result, the new QQ login.
		String switched = tap(R.id.dialog_qq_login);
		assertEquals("login " + game.user.getUid(), switched);

		orderAnswer(6);
		Game.press(DialogInterface.BUTTON_NEUTRAL);
		// The neutral button ends the order with 1003, the fifth result.
		assertEquals("recharge 1003", game.await(5));

		YSDKApi.setPayAnswer(0, 0);
		orderAnswer(6);
		// Balance is added while the short alert is still open. The next press then leads to a
		// second alert, whose positive button delivers the order as result six.
		Game.SERVER.addBalance(game.user.getUid(), 6);
		AlertDialog shortAnswer = Game.alert();
		Game.press(DialogInterface.BUTTON_POSITIVE);
		Game.awaitAlert(shortAnswer);
		Game.press(DialogInterface.BUTTON_POSITIVE);
		assertEquals("recharge " + game.user.getUid(), game.await(6));
	}

	@Test
	public void aRefusedOrderReports1002() {
		login(R.id.dialog_qq_login);
		assertEquals("bad amount", shadowOf(orderAnswer(0)).getMessage());
		Game.press(DialogInterface.BUTTON_POSITIVE);
		// An order of 0 gets the message bad amount, and after the press the game hears 1002.
		assertEquals("recharge 1002", game.await(3));
	}

	@Test
	public void logoutStatisticsLifecycleAndTheLaunchingAccount() {
		login(R.id.dialog_qq_login);
		sdk.sendGameStatics(game.activity, "s1", "server", "r9", "role", "3", "1", "", "");
		// SERVER is shared across tests, so an older statics request may already be there; waiting
		// for roleId r9 makes sure this one arrived.
		Game.waitFor(() -> Game.SERVER.lastRequest("/statics") != null
				&& "r9".equals(Game.SERVER.lastRequest("/statics").get("roleId")));
		assertEquals("r9", Game.SERVER.lastRequest("/statics").get("roleId"));
		sdk.onPause(game.activity);
		assertEquals("onPause", YSDKApi.getLifecycle());
		sdk.onResume(game.activity);
		assertEquals("onResume", YSDKApi.getLifecycle());

		sdk.logout(game.activity, game);
		assertEquals("logout", game.await(3));
		// The SDK's logout leaves YSDK's login record in place.
		assertNotEquals(0, YSDKApi.getLoginRecord(new UserLoginRet()));

		// The launch intent names another account: openid launcher on WeChat. showDiffLogin raises
		// an alert whose neutral button logs that account in, as the last /login request shows.
		sdk.onNewIntent(new Intent("launch").putExtra("openid", "launcher").putExtra("platform", ePlatform.WX.val()));
		if (sdk instanceof _Tencent) {
			((_Tencent) sdk).showDiffLogin();
		} else {
			((_Tencent20180808) sdk).showDiffLogin();
		}
		Game.press(DialogInterface.BUTTON_NEUTRAL);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		game.await(4);
		assertEquals("launcher", Game.SERVER.lastRequest("/login").get("partner_uid"));
		assertEquals("2", Game.SERVER.lastRequest("/login").get("partner_type"));
	}
}
