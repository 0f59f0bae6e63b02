/*
 * Robolectric tests that drive the in-game browser from end to end. Each test opens a page through
 * the Browser helper with a QQ session. It then works on the page's WebView and its shadow: it
 * fires client callbacks by hand, calls the page's JavaScript bridge, or reads the last loaded
 * URL. Reports are read back from d.a(), which keeps each one in memory. Share answers from
 * Tencent.share are posted to the main looper, so the looper must be idled before the toast is
 * read. A plugin inserted into a page's engine is removed in a finally block whether or not its
 * assertions pass.
 */
package com.tencent.connect.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.CookieManager;

import com.tencent.connect.webview.ui.CustomWebView;
import com.tencent.connect.webview.webviewplugin.WebViewPlugin;
import com.tencent.open.b.d;
import com.tencent.tauth.Tencent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class BrowserModuleTest {

    /**
     * The second test shows that the same path over http is refused, so tests that need a loaded
     * page use this https address.
     */
    private static final String PAGE = "https://buluo.qq.com/p/index.html";

    /**
     * JUnit builds a new instance for each test method, so each test starts with its own Browser.
     */
    private final Browser browser = new Browser();

    @Test
    public void openUrlLoadsAnHttpsPageWithTheSessionsCookies() {
        // open returns an ActivityController, as the lifecycle test shows; get() gives the
        // BrowserActivity whose CustomWebView is checked.
        CustomWebView page = Browser.webView(browser.open(PAGE, Browser.session()).get());
        // The shadow's last loaded URL shows that open loaded the page exactly as given.
        assertEquals(PAGE, Browser.system(page).getLastLoadedUrl());
        String cookie = CookieManager.getInstance().getCookie(PAGE);
        // The cookie string is the assertion message, so a failure shows what was set; both the
        // session's token and its open id must be present.
        assertTrue(cookie, cookie.contains("access_token=TOKEN1") && cookie.contains("openid=OPENID1"));

        // A Tencent made fresh with app id 1101 has no open id or token, so isSessionValid is
        // false for it; open still returns a controller, and the cookie must then carry the
        // logged-out marker.
        Browser.webView(browser.open(PAGE, Tencent.createInstance("1101", null)).get());
        assertTrue(CookieManager.getInstance().getCookie(PAGE).contains("login_key_set_failed=AlreadyLogout"));
    }

    @Test
    public void httpUrlsAndNoTencentOpenNothing() {
        // An http URL and a null Tencent must each make open return null instead of a controller.
        assertNull(browser.open("http://buluo.qq.com/p/index.html", Browser.session()));
        assertNull(browser.open(PAGE, null));
    }

    @Test
    public void openBuluoOpensTheTribePageAndReportsIt() {
        // setTencent returns the helper, which lets the call chain on; openBuluo with bid 42 must
        // start an activity whose url extra ends in bid=42.
        WebViewHelper.getInstance().setTencent(Browser.session()).openBuluo(browser.game, 42, 1);
        assertTrue(browser.started().getStringExtra("url").endsWith("bid=42"));
        // d.a(openId, appId, fields...) stores the open id and app id ahead of the fields, so the
        // newest report must start OPENID1, 1101 and end with the bid, 42.
        assertEquals(Arrays.asList("OPENID1", "1101", "2", "112", "1", "0", "42"),
                d.a().reports().get(d.a().reports().size() - 1));

        // With a bid of 0, browser.started() must be null, so this call starts no activity.
        WebViewHelper.getInstance().openBuluo(browser.game, 0, 1);
        assertNull(browser.started());
    }

    /**
     * Builds JumpShareActivity with the share extras, runs it through setup, then idles the main
     * looper so that an answer posted there has run before the toast is read.
     */
    private void share(int itemId) {
        Intent intent = new Intent(browser.game, JumpShareActivity.class).putExtra("itemId", itemId)
                .putExtra("title", "title").putExtra("desc", "desc").putExtra("url", PAGE)
                .putExtra("imgUrl", "https://buluo.qq.com/i.png");
        Robolectric.buildActivity(JumpShareActivity.class, intent).setup();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void sharesReachQqAndQzoneWhenQqIsInstalled() {
        WebViewHelper.getInstance().setTencent(Browser.session());
        share(100401);
        // No com.tencent.mobileqq package is installed yet, and that package is what
        // Util.isSupportShareToQQ looks for, so the first share must end in this refusal toast.
        assertEquals("检测到未安装手Q，请安装手Q后再分享！", ShadowToast.getTextOfLatestToast());

        // With the QQ package installed, the same package check passes and both item ids must end
        // in the success toast.
        Browser.install("com.tencent.mobileqq", "8.0", 800);
        share(100401);
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        // Clears the recorded toasts so that the second success toast cannot be confused with the
        // first.
        ShadowToast.reset();
        share(100402);
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void appCallsAnswerThroughThePagesCallback() throws Exception {
        // The package with version code 12 and a launch entry feeds the answers below: installed
        // true, version code 12, and a launch that starts it.
        Browser.install("com.example.game", "1.2", 12);
        Browser.launchable("com.example.game");
        BrowserActivity activity = browser.open(PAGE, Browser.session()).get();
        CustomWebView page = Browser.webView(activity);
        // Each bridge answer calls the named callback with the result, so cb1 must get true.
        assertTrue(Browser.call(page, "app", "isAppInstalled", "{\"identifier\":\"com.example.game\",\"callback\":\"cb1\"}")
                .contains("[\"cb1\", true]"));
        // The batch calls split identifier on '|': com.example.game is installed and com.none is
        // not, which gives [true,false] here and versions [12,0] in the next call.
        assertTrue(Browser.call(page, "app", "isAppInstalledBatch",
                "{\"identifier\":\"com.example.game|com.none\",\"callback\":\"cb2\"}").contains("[\"cb2\", [true,false]]"));
        assertTrue(Browser.call(page, "app", "getAppsVerionCodeBatch",
                "{\"identifier\":\"com.example.game|com.none\",\"callback\":\"cb3\"}").contains("[\"cb3\", [12,0]]"));
        assertTrue(Browser.call(page, "app", "launchApp", "{\"identifier\":\"com.example.game\",\"callback\":\"cb4\"}")
                .contains("[\"cb4\", true]"));
        // launchApp must also have started an activity in the game's package.
        assertEquals("com.example.game", shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());
        // An unknown method still answers its callback, with the text Wrong MethodName where a
        // result would go.
        assertTrue(Browser.call(page, "app", "noSuchCall", "{\"callback\":\"cb5\"}").contains("[\"cb5\", Wrong MethodName]"));
        // The same call made as a URL in the openapibridge scheme: an identifier with a trailing %
        // does not name the installed package, so the answer must be false.
        assertTrue(Browser.navigate(page, "openapibridge://app/isAppInstalled?p={\"identifier\":\"com.example.game%\",\"callback\":\"cb6\"}")
                .contains("[\"cb6\", false]"));
    }

    @Test
    public void dispatchEventReachesTheOtherPagesAndEchoes() throws Exception {
        // Two pages are open at once; an event dispatched from the sender must be echoed to the
        // sender and also loaded into the other page, with the same name and data.
        CustomWebView sender = Browser.webView(browser.open(PAGE, Browser.session()).get());
        CustomWebView other = Browser.webView(browser.open("https://buluo.qq.com/other.html", Browser.session()).get());
        String echo = Browser.call(sender, "event", "dispatchEvent", "{\"event\":\"hello\",\"data\":{\"n\":1}}");
        assertTrue(echo, echo.contains("native.execEventCallback(\"hello\",{\"n\":1}"));
        assertTrue(Browser.system(other).getLastLoadedUrl().contains("native.execEventCallback(\"hello\",{\"n\":1}"));
    }

    @Test
    public void theCookieCallAnswersTrueOnceTheAsyncCookieSettingEnds() throws Exception {
        // The page is opened with async_cookie=1, and isAsyncDone is polled until it answers true.
        CustomWebView page = Browser.webView(browser.open(PAGE + "?async_cookie=1", Browser.session()).get());
        String answer = "";
        // Polls every 10 ms for up to 200 tries, about two seconds, and stops as soon as the
        // callback done gets true; answer starts empty, so the first pass always makes the call.
        for (int i = 0; i < 200 && !answer.contains("[\"done\", true]"); i++) {
            Thread.sleep(10);
            answer = Browser.call(page, "Cookie", "isAsyncDone", "{\"callback\":\"done\"}");
        }
        assertTrue(answer, answer.contains("[\"done\", true]"));
        // Once the call reports done, the session's token must be in the cookie store.
        assertTrue(CookieManager.getInstance().getCookie(PAGE).contains("access_token=TOKEN1"));
    }

    /** A host app's plugin that records the page events it gets, and may take the back key. */
    static class Recorder extends WebViewPlugin {
        /**
         * The what code of every event the engine passes, in order of arrival; the lifecycle test
         * compares the whole list.
         */
        final List<Integer> events = new ArrayList<Integer>();
        /**
         * When this is set, handleEvent claims event 8, which the lifecycle test sends with the
         * back key, and the activity then does not finish.
         */
        boolean takeBack;
        boolean destroyed;

        @Override
        public String getBusinessName() {
            return "recorder";
        }

        @Override
        protected boolean handleEvent(CustomWebView webView, String url, int what, Map<String, Object> params) {
            events.add(what);
            // True only for code 8 while takeBack is set; every other event is recorded and passed
            // on with false.
            return what == 8 && takeBack;
        }

        @Override
        protected void onDestroy(CustomWebView webView) {
            destroyed = true;
        }
    }

    @Test
    public void pageTimingLifecycleAndTheBackKeyReachThePlugins() {
        // The controller is kept so the test can pause, resume and destroy the activity itself.
        ActivityController<BrowserActivity> controller = browser.open(PAGE, Browser.session());
        CustomWebView page = Browser.webView(controller.get());
        Recorder recorder = new Recorder();
        // The recorder is inserted after the page has opened, so it sees only the events fired
        // below; that is why its list starts with the two page callbacks.
        page.getPluginEngine().insertPlugin(recorder);
        try {
            WebView system = (WebView) page.getView();
            // The page callbacks are fired by hand on the WebViewClient that Robolectric recorded,
            // because the shadow WebView loads nothing by itself.
            Browser.system(page).getWebViewClient().onPageStarted(system, PAGE, null);
            Browser.system(page).getWebViewClient().onPageFinished(system, PAGE);
            assertTrue(page.getTraceTime("pageStartTime") > 0);
            // Both callbacks can run within the same millisecond, so the end time only has to be
            // no earlier than the start time.
            assertTrue(page.getTraceTime("pageEndTime") >= page.getTraceTime("pageStartTime"));
            // The started and finished callbacks must give codes 0 and 1, in that order.
            assertEquals(Arrays.asList(0, 1), recorder.events);

            controller.pause();
            assertFalse(page.isResume());
            controller.resume();
            assertTrue(page.isResume());
            // Pausing and then resuming must append 6 and then 5.
            assertEquals(Arrays.asList(0, 1, 6, 5), recorder.events);

            recorder.takeBack = true;
            // With takeBack set, the plugin claims the back press and the activity must not
            // finish; once it is cleared, the press goes through and the activity finishes.
            controller.get().onBackPressed();
            assertFalse(controller.get().isFinishing());
            recorder.takeBack = false;
            controller.get().onBackPressed();
            assertTrue(controller.get().isFinishing());

            // Destroying the activity must reach the plugin's onDestroy.
            controller.pause().stop().destroy();
            assertTrue(recorder.destroyed);
        } finally {
            // Removes the recorder by its business name even when an assertion above has failed.
            page.getPluginEngine().getPluginMap().remove("recorder");
        }
    }

    @Test
    public void fileChooserSslErrorsAndDownloads() {
        BrowserActivity activity = browser.open(PAGE, Browser.session()).get();
        CustomWebView page = Browser.webView(activity);
        WebView system = (WebView) page.getView();
        // A one-slot array lets the anonymous callback pass its value out, since the locals it
        // captures must be final.
        final Uri[][] chosen = new Uri[1][];
        Browser.system(page).getWebChromeClient().onShowFileChooser(system, new ValueCallback<Uri[]>() {
            @Override
            public void onReceiveValue(Uri[] value) {
                chosen[0] = value;
            }
        }, null);
        Uri file = Uri.parse("content://files/1");
        // receiveResult answers the very intent the activity started for result, so the request
        // code matches; the content Uri must reach the callback as a one-element array.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(file));
        assertEquals(file, chosen[0][0]);

        final boolean[] cancelled = { false };
        // An untrusted-certificate error must be answered with cancel, which is the only call this
        // handler records.
        Browser.system(page).getWebViewClient().onReceivedSslError(system, new SslErrorHandler() {
            @Override
            public void cancel() {
                cancelled[0] = true;
            }
        }, new SslError(SslError.SSL_UNTRUSTED, (SslCertificate) null, PAGE));
        assertTrue(cancelled[0]);

        // An apk download must be handed to a viewer: the next started activity must be
        // ACTION_VIEW on the same URL.
        Browser.system(page).getDownloadListener().onDownloadStart("https://buluo.qq.com/app.apk", "ua", "",
                "application/vnd.android.package-archive", 10);
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("https://buluo.qq.com/app.apk", viewer.getDataString());
    }

    @Test
    public void aWebViewWithNoTracerOrPluginsLoadsTakesTouchesAndIsDestroyed() {
        // A CustomWebView built directly on the game activity, with no tracer or plugins, must
        // still load a page, take touches and be destroyed.
        CustomWebView view = new CustomWebView(browser.game);
        view.loadUrl(PAGE);
        assertEquals(PAGE, Browser.system(view).getLastLoadedUrl());

        view.getView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View page, MotionEvent event) {
                return true;
            }
        });
        // The listener consumes every event, so dispatching this ACTION_DOWN at (1,1) must return
        // true.
        assertTrue(view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0), view));

        view.destroy();
        // Idles the main looper for one second of clock before the check, so a destroy posted with
        // a delay of up to that long still counts.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(Browser.system(view).wasDestroyCalled());
    }
}
