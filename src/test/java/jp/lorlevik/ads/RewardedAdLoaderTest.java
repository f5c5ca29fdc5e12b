/*
 * Drives rewarded video loading and showing through AdLoader against a StandInServer that records
 * request paths. A Recorder listener turns each callback into a string, with error codes, in one
 * ordered list. The load helper and await poll the main looper until the listener answers. The
 * tests check the /slot and /impression requests, the event order when showing, network order with
 * unknown and no-fill entries, and the codes for no ads, failed loads and showing before ready.
 */
package jp.lorlevik.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

/**
 * The rewarded video through the public AdLoader, the inner loader, the adapters and the stand-in
 * SDKs, against the stand-in ad server; the slot id tells the server which networks serve it.
 */
@RunWith(RobolectricTestRunner.class)
public class RewardedAdLoaderTest {

    /**
     * Sent as app= in every slot and impression request.
     */
    private static final String APP = "YOUR_LORLEVIK_MEDIA_ID";

    private StandInServer server;
    private Activity activity;
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void loadsThroughTheServersNetworkThenShowsInOrderAndSendsTheImpression() throws Exception {
        // The advertising id set here reaches the slot request as ifa=ad-1 and is kept in
        // AdIdStore.
        Settings.Secure.putString(activity.getContentResolver(), "advertising_id", "ad-1");
        HashedMediaId hashed = new HashedMediaId();
        hashed.setHashedValue("user-1");
        final AdLoader loader = load("unit-1", hashed);

        assertEquals(Arrays.asList("loaded"), events);
        assertTrue(loader.isReady());
        String slotRequest = server.requests().get(0);
        assertTrue(slotRequest, slotRequest.startsWith("/slot?")
                && slotRequest.contains("app=" + APP) && slotRequest.contains("slot=unit-1")
                && slotRequest.contains("hmid=" + hashed.getHashedValue()) && slotRequest.contains("ifa=ad-1"));
        // The not-tracking id reads back as "nt=0".
        assertEquals("ad-1 nt=0", AdIdStore.getInstance().getAdId() + " " + AdIdStore.getInstance().getNotAdTrackingId());

        loader.showAd(LorlevikSdk.getCurrent());
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Dismissal and the impression request arrive by different paths, so the test
                // waits for both.
                return events.contains("dismissed") && server.requests().size() == 2;
            }
        });
        // No "opened" event occurs in this flow.
        assertEquals(Arrays.asList("loaded", "shown", "closed", "dismissed"), events);
        // The impression names the network that served the ad.
        assertTrue(server.requests().get(1).startsWith("/impression?app=" + APP + "&slot=unit-1&network=applovin"));
        // After showing, the loader is no longer ready.
        assertFalse(loader.isReady());
    }

    @Test
    public void loadsTheNetworksInOrderSkippingUnknownClassesUntilOneIsReady() throws Exception {
        // The unknown class is skipped and applovin-nofill fails, so nend is the first network to
        // become ready.
        AdLoader loader = load("Unknown,applovin-nofill,nend,maio", null);
        assertEquals(Arrays.asList("loaded"), events);

        loader.showAd(LorlevikSdk.getCurrent());
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.requests().size() == 2;
            }
        });
        // The impression names nend.
        assertTrue(server.requests().get(1), server.requests().get(1).endsWith("network=nend"));
    }

    @Test
    public void reportsNoAdsWhenNoneIsNamedAndLoadFailedWhenEveryNetworkOrTheServerFails() throws Exception {
        load("noad", null);
        load("applovin-nofill,unity-nofill,nend-nofill,maio-nofill", null);
        // Port 1 on loopback is used so the request fails; pointAppHere afterwards points the app
        // back at server.
        System.setProperty("lorlevik.server.url", "http://127.0.0.1:1");
        load("unit-down", null);
        server.pointAppHere();
        // -1004 when the slot names no network, and -1002 both when every network has no fill and
        // when the server is unreachable.
        assertEquals(Arrays.asList("loadError:-1004", "loadError:-1002", "loadError:-1002"), events);
    }

    @Test
    public void showWithoutAReadyAdFailsWithNotReady() {
        // This loader was never loaded.
        AdLoader loader = AdLoader.getInstance(APP, "unit-idle", activity);
        loader.setListener(new Recorder());
        loader.showAd(LorlevikSdk.getCurrent());
        // Showing before any load gives -1003.
        assertEquals(Arrays.asList("showError:-1003"), events);
    }

    /** Loads the slot and waits until the load has been answered. */
    private AdLoader load(String slot, HashedMediaId hashed) throws Exception {
        // Counting events first lets the wait end on the first new event, whether a load or an
        // error.
        final int before = events.size();
        AdLoader loader = AdLoader.getInstance(APP, slot, activity);
        loader.setListener(new Recorder());
        if (hashed != null) {
            loader.loadAd(hashed);
        } else {
            loader.loadAd();
        }
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return events.size() > before;
            }
        });
        return loader;
    }

    /**
     * Checks before idling, then idles once more at the end so callbacks posted after the last
     * check are delivered too.
     */
    private static void await(Callable<Boolean> done) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Each callback appends one string, and the error callbacks add the AdError code after a
     * colon.
     */
    private class Recorder implements AdLoader.AdEventListener {
        @Override
        public void onLoaded(String groupId, String unitId) {
            events.add("loaded");
        }

        @Override
        public void onLoadError(String groupId, String unitId, AdError error) {
            events.add("loadError:" + error.getCode());
        }

        @Override
        public void onShown(String groupId, String unitId) {
            events.add("shown");
        }

        @Override
        public void onShowError(String groupId, String unitId, AdError error) {
            events.add("showError:" + error.getCode());
        }

        @Override
        public void onOpened(String groupId, String unitId) {
            events.add("opened");
        }

        @Override
        public void onClosed(String groupId, String unitId) {
            events.add("closed");
        }

        @Override
        public void onDismissed(String groupId, String unitId) {
            events.add("dismissed");
        }
    }
}
