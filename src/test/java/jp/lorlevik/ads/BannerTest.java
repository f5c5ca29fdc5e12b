/*
 * Drives FixedSizeView banners under Robolectric against a StandInServer, turning the main looper
 * while worker threads load settings and ads. Callback results are collected in one ordered events
 * list. The tests cover no-ad and offline errors, loading ad HTML into the foreground
 * LorlevikWebView, and the loaded report on page finish. They also cover the swap of foreground
 * and background views at the refresh time, and the WebViewClient's handling of notices, errors
 * and taps. Further checks cover a worker reload under a shadow that rejects off-main WebView
 * calls, size caps, HTML edits, stop and restart, and reconnecting to a stored ad.
 */
package jp.lorlevik.ads;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.view.View.MeasureSpec;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import standin.StandInServer;

/** The banner as the main screen drives it, against the stand-in ad server. */
@RunWith(RobolectricTestRunner.class)
public class BannerTest {

    private StandInServer server;
    /**
     * Holds "loaded" and "tapped" strings or the ErrorType from onAdError, in arrival order, so
     * assertions compare mixed lists.
     */
    private final List<Object> events = new ArrayList<Object>();
    /**
     * Every started view is kept here so that tearDown can stop it even when a test fails part
     * way.
     */
    private final List<FixedSizeView> views = new ArrayList<FixedSizeView>();

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
    }

    @After
    public void tearDown() {
        for (FixedSizeView view : views) {
            // Views are stopped before the server, which stops last.
            view.stopBanner();
        }
        server.stop();
    }

    private FixedSizeView start(String mediaId) {
        final FixedSizeView view = new FixedSizeView(RuntimeEnvironment.getApplication(), 320, 50);
        view.getViewSettings().setMediaId(mediaId);
        // Callbacks are set before start, so an error raised during start is still recorded.
        view.setCallbacks(new BaseAdView.BannerCallback() {
            @Override
            public void onAdLoaded() {
                events.add("loaded");
            }

            @Override
            public void onAdTapped() {
                events.add("tapped");
            }

            @Override
            public void onAdError(BaseAdView.BannerError error) {
                events.add(error.getType());
            }
        });
        view.start();
        views.add(view);
        return view;
    }

    /** Turns the main loop until the condition holds, while the worker thread does its part. */
    private static void await(Callable<Boolean> condition) throws Exception {
        // Gives up with "timed out" after 10 s.
        final long end = System.currentTimeMillis() + 10000;
        while (true) {
            // idle runs tasks the worker posted to the main thread; the 10 ms sleep below lets the
            // worker go on between checks.
            shadowOf(getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }

    private static ShadowWebView.LoadDataWithBaseURL page(LorlevikWebView view) {
        // Null until the view has loaded any HTML.
        return shadowOf(view).getLastLoadDataWithBaseURL();
    }

    @Test
    public void noAdIdReachesCallbackAsNoAd() throws Exception {
        start("lorlevik-often-noad");
        await(() -> !events.isEmpty());
        // Exactly one event, NoAd, and no "loaded".
        assertEquals(List.of(BaseAdView.ErrorType.NoAd), events);
    }

    @Test
    public void offlineErrorReachesCallback() throws Exception {
        final ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        start("lorlevik-default-banner");
        await(() -> !events.isEmpty());
        assertEquals(List.of(BaseAdView.ErrorType.NetworkError), events);
        // No request reached the server: the offline error comes before any request.
        assertTrue(server.requests().isEmpty());
    }

    @Test
    public void settingLoadsAdHtmlAndPageFinishReportsLoaded() throws Exception {
        // The stored ad id and its second value later appear in the page HTML-escaped, as
        // "adid=ad-id-1&amp;nt=0&amp;".
        AdIdStore.getInstance().setAdId("ad-id-1", "nt=0");
        final FixedSizeView view = start("lorlevik-default-banner");
        await(() -> page(view.getForegroundWebView()) != null);

        final LorlevikWebView front = view.getForegroundWebView();
        final ShadowWebView.LoadDataWithBaseURL page = page(front);
        assertEquals(server.baseUrl(), page.baseUrl);
        // The viewport is taken from the view's 320×50 size.
        assertTrue(page.data, page.data.contains("content=\"width=320,height=50,user-scalable=no\""));
        assertTrue(page.data, page.data.contains("adid=ad-id-1&amp;nt=0&amp;"));
        assertTrue(page.data, page.data.contains("body{background-color:#FFFFFF;}"));
        assertFalse(page.data, page.data.contains("_lorlevik-sdk-"));
        assertEquals(Color.WHITE, shadowOf(front).getBackgroundColor());
        assertEquals(View.VISIBLE, front.getVisibility());
        // Loading the HTML alone reports nothing; "loaded" waits for page finish.
        assertTrue(events.isEmpty());

        // Stands in for the page finishing. The callback is posted, so the looper must be idled
        // before checking.
        shadowOf(front).getWebViewClient().onPageFinished(front, page.baseUrl);
        shadowOf(getMainLooper()).idle();
        assertEquals(List.of("loaded"), events);
    }

    @Test
    public void refreshSwapsTheTwoViews() throws Exception {
        final FixedSizeView view = start("lorlevik-refresh-banner");
        await(() -> page(view.getForegroundWebView()) != null);
        final LorlevikWebView first = view.getForegroundWebView();
        final LorlevikWebView second = view.getBackgroundWebView();
        // The background view stays empty until the first refresh.
        assertNull(page(second));

        // The setting's refresh time is 30 seconds
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(29));
        // With a condition that is always true, this just idles the main looper once; at 29 s the
        // first view is still in front.
        await(() -> true);
        assertEquals(first, view.getForegroundWebView());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        // One more second reaches 30 s and triggers the swap, after the worker loads the
        // background.
        await(() -> view.getForegroundWebView() == second);
        assertTrue(page(second).data.contains("width=320,height=50"));
        assertEquals(View.VISIBLE, second.getVisibility());
        // The old front is hidden as INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, first.getVisibility());
    }

    @Test
    public void clientPassesErrorsNoAdNoticesAndTapsOn() throws Exception {
        final FixedSizeView view = start("lorlevik-default-banner");
        await(() -> page(view.getForegroundWebView()) != null);
        final LorlevikWebView front = view.getForegroundWebView();
        final WebViewClient client = shadowOf(front).getWebViewClient();
        final String landing = server.baseUrl() + "/landing";

        // Both fluctsdk URLs are swallowed, yet the events below hold only one NoAd. So
        // "notify?noad" reports NoAd, and the "other" host reports nothing.
        assertTrue(client.shouldOverrideUrlLoading(front, "fluctsdk://notify?noad"));
        assertTrue(client.shouldOverrideUrlLoading(front, "fluctsdk://other?noad"));
        // A load error is passed on as NetworkError.
        client.onReceivedError(front, WebViewClient.ERROR_CONNECT, "refused", landing);
        // An ordinary URL counts as a tap and opens the browser at that URL.
        assertTrue(client.shouldOverrideUrlLoading(front, landing));
        // Idling delivers the posted callbacks, in order.
        shadowOf(getMainLooper()).idle();

        assertEquals(List.of(BaseAdView.ErrorType.NoAd, BaseAdView.ErrorType.NetworkError, "tapped"),
                events);
        final Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(landing, browser.getDataString());
    }

    /** A device's WebView, which throws when a method is called off the main thread. */
    @Implements(WebView.class)
    public static class DeviceWebView extends ShadowWebView {
        /**
         * The check runs on every getSettings call, so any settings access from a non-main thread
         * throws.
         */
        @Implementation
        @Override
        protected WebSettings getSettings() {
            if (Looper.myLooper() != Looper.getMainLooper()) {
                throw new IllegalStateException("WebView method called on a worker thread");
            }
            return super.getSettings();
        }
    }

    @Test
    @Config(shadows = DeviceWebView.class)
    public void workerReloadAddsSettingTextToUserAgent() throws Exception {
        final FixedSizeView view = start("lorlevik-text-banner");
        await(() -> page(view.getForegroundWebView()) != null);
        // The text is set after the first load, so only the next reload can pick it up.
        SettingStore.getInstance().get("lorlevik-text-banner").setText(" LorlevikAd");
        final LorlevikWebView back = view.getBackgroundWebView();
        // 30 s refresh less the 5000 ms load time: the worker reloads the background
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(25));
        await(() -> page(back) != null);
        // The user agent now ends with the setting text, and the test read it on the main thread
        // that the shadow requires.
        assertTrue(back.getSettings().getUserAgentString().endsWith(" LorlevikAd"));
    }

    @Test
    public void maxSizeCapsMeasuredSize() {
        final LorlevikWebView web = LorlevikWebView.create(RuntimeEnvironment.getApplication());
        // Both directions are capped: the UNSPECIFIED width and the AT_MOST 500 height measure as
        // 320 and 50.
        web.setMaxSize(320, 50);
        web.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(500, MeasureSpec.AT_MOST));
        assertEquals(320, web.getMeasuredWidth());
        assertEquals(50, web.getMeasuredHeight());
    }

    @Test
    public void requestSendsMajorOsVersion() {
        // The request URL ends with the O parameter, "a" followed by Build.VERSION.RELEASE.
        assertTrue(SdkUtils.buildUrl("m").endsWith("&O=a" + Build.VERSION.RELEASE));
    }

    @Test
    public void stopAndRestartLeaveOnePairOfWebViews() throws Exception {
        final FixedSizeView view = start("lorlevik-default-banner");
        await(() -> page(view.getForegroundWebView()) != null);
        view.stopBanner();
        // stopBanner removes every child view.
        assertEquals(0, view.getChildCount());
        view.start();
        await(() -> view.getChildCount() > 0);
        // Exactly one child after restart, so a restart does not stack new views beside old ones.
        assertEquals(1, view.getChildCount());
    }

    @Test
    public void adHtmlEditsKeepPlainMarkup() {
        // The title holds %, parentheses and ?, which must come through the meta edit unchanged.
        final String title = "<title>Sale (50% off)?</title>";
        // setMetaContent swaps only the viewport's content value and keeps the rest of the markup
        // as is.
        assertEquals("<meta name=\"viewport\" content=\"width=320\">" + title,
                new BaseAdView(RuntimeEnvironment.getApplication()).setMetaContent(
                        "<meta name=\"viewport\" content=\"width=device-width\">" + title,
                        "viewport", "content", "width=320"));

        final LorlevikWebView web = LorlevikWebView.create(RuntimeEnvironment.getApplication());
        // Without a head element, the style block is placed in front of the ad HTML.
        web.loadAdHtmlWithBackground("<p>Ad</p>", "FFFFFF");
        assertTrue(page(web).data.endsWith("body{background-color:#FFFFFF;}</style><p>Ad</p>"));
        web.loadAdHtmlWithBackground("<head></head>", "FFFFFF");
        // With a head element, the style is inserted just before </head>.
        assertTrue(page(web).data.endsWith("</style></head>"));
    }

    @Test
    public void reconnectShowsStoredAd() throws Exception {
        final AdContent ad = new AdContent();
        ad.setAdHtml("<p>Ad</p>");
        final AdSetting setting = new AdSetting();
        setting.setAd(ad);
        // A setting with ad HTML is stored under the media id before the view starts.
        SettingStore.getInstance().put("lorlevik-stored-banner", setting);
        final ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        final FixedSizeView view = start("lorlevik-stored-banner");
        // Starting offline first yields an error event.
        await(() -> !events.isEmpty());
        // The view is set as an activity's content before connectivity returns.
        Robolectric.buildActivity(Activity.class).setup().get().setContentView(view);

        shadowOf(cm).setActiveNetworkInfo(online);
        // The connectivity broadcast with noConnectivity false makes the view show the stored ad.
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra("noConnectivity", false));
        await(() -> page(view.getForegroundWebView()) != null);
        assertEquals(View.VISIBLE, view.getForegroundWebView().getVisibility());
    }
}
