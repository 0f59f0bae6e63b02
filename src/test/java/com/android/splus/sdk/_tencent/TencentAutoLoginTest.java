/*
 * Checks _Tencent's login dialogs. The switch button on the auto-login dialog stops the login and
 * brings back the chooser, and showing the chooser twice returns views of the dialog on screen.
 */
package com.android.splus.sdk._tencent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.android.splus.sdk.Game;
import com.pmly.sy37.R;
import com.tencent.ysdk.api.YSDKApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** _Tencent's dialogs: the auto-login dialog's switch button brings the chooser back instead. */
@RunWith(RobolectricTestRunner.class)
public class TencentAutoLoginTest {

	@Test
	public void theSwitchButtonOnTheAutoLoginDialogShowsTheChooser() {
		YSDKApi.logout();
		Game game = new Game();
		_Tencent sdk = new _Tencent();
		sdk.setInitBean(game.initBean);
		sdk.onCreate(game.activity);
		sdk.login(game.activity, game);
		Game.dialog().findViewById(R.id.dialog_qq_login).performClick();
		Game.idle();
		Game.dialog().findViewById(R.id.yhySdkAutoLoginSwitBut).performClick();
		// Two seconds pass, the length of the auto-login dialog; since no callback has arrived by
		// then, the switch stopped the login.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(0, game.results.size());

		Game.dialog().findViewById(R.id.dialog_wx_login).performClick();
		Game.idle();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertNotEquals(null, game.await(1));
		// partner_type 2 shows that the second login came from the WeChat button.
		assertEquals("2", Game.SERVER.lastRequest("/login").get("partner_type"));
	}

	@Test
	public void aDialogShownAgainShowsTheViewItReturns() {
		Game game = new Game();
		DialogTx dialogTx = new DialogTx();
		dialogTx.showDialogchoice(game.activity, R.style.fullscrean_dialog, R.layout.logo_dialog, 1);
		View again = dialogTx.showDialogchoice(game.activity, R.style.fullscrean_dialog, R.layout.logo_dialog, 1);
		// The second call's view must be the one inside the dialog now shown.
		assertSame(again.findViewById(R.id.dialog_qq_login), Game.dialog().findViewById(R.id.dialog_qq_login));
	}
}
