/*
 * Drives the _Test channel adapter through init, dialog logins, account switches, recharges,
 * statistics, logout and exit. _Test is a singleton, so setUp gives it each test's InitBean and
 * activity again. The adapter asks through alerts, and the tests press their buttons and read the
 * game's results. A saved puid in the splustest preferences decides whether login needs the
 * dialog.
 */
package com.android.splus.sdk._test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;

import com.android.splus.sdk.Game;
import com.android.splus.sdk.apiinterface.AppSdkInfoUtil;
import com.android.splus.sdk.apiinterface.InitBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Properties;

@RunWith(RobolectricTestRunner.class)
public class TestChannelTest {

	private Game game;
	private _Test sdk;

	@Before
	public void setUp() {
		game = new Game();
		sdk = _Test.getInstance();
		sdk.setInitBean(game.initBean);
		sdk.onCreate(game.activity);
	}

	private String loginThroughDialog() {
		// Counting first lets this helper work after earlier answers.
		int answers = game.results.size();
		sdk.login(game.activity, game);
		Game.press(DialogInterface.BUTTON_POSITIVE);
		return game.await(answers + 1);
	}

	/** A new puid needs a new second of the wall clock. */
	private static void nextSecond() throws InterruptedException {
		Thread.sleep(1000);
	}

	@Test
	public void initReportsWhetherTheServerAcceptsTheGame() {
		sdk.init(game.activity, Game.GAME_ID, Game.APP_KEY, game, true, 0);
		assertEquals("init 6001", game.await(1));

		sdk.setInitBean(new InitBean(999, "other", new Properties()));
		sdk.init(game.activity, 999, "other", game, true, 0);
		// Game 999 is not registered with the server, so init reports 6002 as the second result.
		assertEquals("init 6002", game.await(2));
	}

	@Test
	public void loginSavesThePuidAndTheNextLoginReusesIt() {
		String first = loginThroughDialog();
		assertEquals("login " + game.user.getUid(), first);
		assertNotEquals("", AppSdkInfoUtil.getSharedPreferences(game.activity, "splustest").getString("puid", ""));

		sdk.login(game.activity, game);
		// No button is pressed here: the saved puid logs in again without the dialog, with the
		// same uid.
		assertEquals(first, game.await(2));
	}

	@Test
	public void failedLoginReports8002() {
		sdk.login(game.activity, game);
		Game.press(DialogInterface.BUTTON_NEGATIVE);
		assertEquals("login 8002", game.await(1));
	}

	@Test
	public void switchAccountAndUserCentreLogInANewAccount() throws InterruptedException {
		String first = loginThroughDialog();
		// Without the wait, the new account could get the same puid as the old one.
		nextSecond();
		sdk.switchAccount(game.activity, game);
		Game.press(DialogInterface.BUTTON_POSITIVE);
		String second = game.await(2);
		assertNotEquals(first, second);

		nextSecond();
		sdk.enterUserCenter(game.activity, game);
		Game.press(DialogInterface.BUTTON_POSITIVE);
		assertNotEquals(second, game.await(3));
	}

	@Test
	public void switchPromptComesThirtySecondsAfterLogin() {
		String first = loginThroughDialog();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		// Thirty seconds after login, the adapter raises its switch-account alert.
		assertEquals("SDK切换账号(必须接入)", shadowOf(Game.alert()).getTitle());
		Game.press(DialogInterface.BUTTON_NEGATIVE);
		// Declining keeps the account, and the same login result arrives again as the second
		// result.
		assertEquals(first, game.await(2));
	}

	@Test
	public void aRefusedLoginReports8002AndOffersTheLoginAgain() {
		loginThroughDialog();
		// The saved puid is cleared before the 30-second alert, so declining the alert reports
		// 8002 and the login alert returns.
		AppSdkInfoUtil.getSharedPreferences(game.activity, "splustest").edit().clear().apply();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		Game.press(DialogInterface.BUTTON_NEGATIVE);
		assertEquals("login 8002", game.await(2));
		assertEquals("登录", shadowOf(Game.alert()).getTitle());
	}

	@Test
	public void rechargeReportsSuccessFailureAndCancel() {
		String login = loginThroughDialog();
		sdk.recharge(game.activity, Game.order(6), game);
		Game.press(DialogInterface.BUTTON_POSITIVE);
		// login holds "login <uid>", and substring(5) keeps " <uid>"; for login 42 the expected
		// text is recharge 42.
		assertEquals("recharge" + login.substring(5), game.await(2));
		// The float 6 reaches the server as 6.0.
		assertEquals("6.0", Game.SERVER.lastRequest("/pay/order").get("money"));

		sdk.recharge(game.activity, Game.order(6), game);
		Game.press(DialogInterface.BUTTON_NEGATIVE);
		assertEquals("recharge 1002", game.await(3));

		sdk.recharge(game.activity, Game.order(6), game);
		Game.alert().cancel();
		// Cancelling the alert gives 1003, where declining it gave 1002.
		assertEquals("recharge 1003", game.await(4));
	}

	@Test
	public void statisticsReachTheServerAndAreShown() {
		loginThroughDialog();
		sdk.sendGameStatics(game.activity, "s1", "server", "r7", "role", "3", "2", "", "");
		assertEquals("发送创建角色数据成功?", shadowOf(Game.alert()).getMessage());
		// The request arrives later than the alert, so the test polls for the one with roleId r7.
		Game.waitFor(() -> Game.SERVER.lastRequest("/statics") != null
				&& "r7".equals(Game.SERVER.lastRequest("/statics").get("roleId")));
		assertEquals("r7", Game.SERVER.lastRequest("/statics").get("roleId"));
	}

	@Test
	public void logoutTellsTheGameAndExitAsks() {
		loginThroughDialog();
		sdk.logout(game.activity, game);
		assertEquals("logout", game.await(2));

		sdk.exitSDK();
		assertEquals("第三方游戏退出", shadowOf(Game.alert()).getTitle());
		Game.press(DialogInterface.BUTTON_NEGATIVE);
		// Declining exit adds no result beyond login and logout.
		assertEquals(2, game.results.size());
	}
}
