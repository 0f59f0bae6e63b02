/*
 * Runs one channel adapter through init, login and recharge the way a game would, then opens a
 * page through the browser module and prints each outcome. Game supplies the activity, the
 * callbacks the adapter reports to and the dialog taps. Each step prints what game.await returns
 * before the next step starts, because the adapters' server replies are posted back to the main
 * thread.
 */
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.CookieManager;
import android.os.Looper;

import com.android.splus.sdk.Game;
import com.android.splus.sdk._tencent._Tencent;
import com.android.splus.sdk._tencent._Tencent20180808;
import com.android.splus.sdk._test._Test;
import com.android.splus.sdk.apiinterface.AbstractIPayManager;
import com.pmly.sy37.R;
import com.tencent.connect.webview.BrowserActivity;
import com.tencent.connect.webview.WebViewHelper;
import com.tencent.connect.webview.WebViewManager;
import com.tencent.tauth.Tencent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * The start: a game's calls to one channel adapter (-Dchannel=_Test, _Tencent or
 * _Tencent20180808) against the platform server stand-in on loopback, with the player's taps, then
 * one https page opened through the browser module.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

	@Test
	public void run() {
		// Any value other than the two named channels falls back to the _Test singleton, so a
		// misspelled channel runs _Test.
		String channel = System.getProperty("channel", "_Test");
		Game game = new Game();
		AbstractIPayManager sdk = "_Tencent".equals(channel) ? new _Tencent()
				: "_Tencent20180808".equals(channel) ? new _Tencent20180808() : _Test.getInstance();
		System.out.println("channel " + channel + ", server " + Game.SERVER.url());
		// AbstractIPayManager keeps this bean for role reports, which are dropped while no bean is
		// set.
		sdk.setInitBean(game.initBean);
		sdk.onCreate(game.activity);
		sdk.init(game.activity, Game.GAME_ID, Game.APP_KEY, game, true, 0);
		System.out.println("init: " + game.await(1));

		sdk.login(game.activity, game);
		// _Test confirms the login with a dialog's positive button. The other adapters show the
		// login chooser, whose login button is tapped, and the main looper is then moved on.
		if (sdk instanceof _Test) {
			Game.press(DialogInterface.BUTTON_POSITIVE);
		} else {
			Game.dialog().findViewById(R.id.dialog_qq_login).performClick();
			Game.idle();
			// idleFor moves the main looper's clock forward, so tasks posted with a delay of up to
			// two seconds run now.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		}
		System.out.println("login: " + game.await(2));

		sdk.recharge(game.activity, Game.order(6), game);
		if (sdk instanceof _Test) {
			Game.press(DialogInterface.BUTTON_POSITIVE);
		} else {
			// For the other adapters the order reply appears in an alert. Its message is printed
			// before the alert is confirmed.
			System.out.println("order answer: " + shadowOf(Game.awaitAlert(null)).getMessage());
			Game.press(DialogInterface.BUTTON_POSITIVE);
		}
		System.out.println("recharge: " + game.await(3));

		// The browser module: the host app's init, then one https page with the QQ session's cookies.
		WebViewManager.getInstance().init(game.activity.getApplication());
		// BrowserActivity's builder reads its page session from the intent's extras. The cookies
		// printed at the end show what the page received.
		Tencent tencent = Tencent.createInstance("1101", game.activity);
		tencent.setOpenId("OPENID1");
		tencent.setAccessToken("TOKEN1", "3600");
		String page = "https://buluo.qq.com/mobile/index.html";
		WebViewHelper.getInstance().setTencent(tencent).openUrl(game.activity, page, 1);
		// Robolectric records the started intent instead of launching it. The activity is
		// therefore built by hand, and setup runs it through create, start and resume.
		Intent started = shadowOf(game.activity).getNextStartedActivity();
		Robolectric.buildActivity(BrowserActivity.class, started).setup();
		System.out.println("page: " + started.getComponent().getShortClassName() + " " + started.getStringExtra("url")
				+ ", cookies: " + CookieManager.getInstance().getCookie(page));
	}
}
