/*
 * Drives four rewarded-video adapters through load and show under Robolectric and checks which
 * listener callbacks they fire. Each adapter gets its own Recorder, but all Recorders write to the
 * one events list and the one clicks counter of the test instance. loadAndShow and load idle the
 * main looper after each call so that callbacks posted to it have run before events is read.
 * events holds entries from every adapter until it is cleared, so the tests clear it between
 * phases to check each sequence on its own.
 */
package jp.lorlevik.mediation;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.unity3d.ads.UnityAds;

import java.lang.reflect.Field;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import jp.lorlevik.ads.AdError;
import jp.lorlevik.ads.AdNetworkAdapter;

/**
 * Each adapter sends each SDK event to the listener callback of the same meaning: readiness to
 * onLoaded, display to onShown, playback start to onStarted, watched through to onCompleted, close
 * to onClosed, tap to onClicked, and a load without keys to onLoadFailed.
 */
@RunWith(RobolectricTestRunner.class)
public class AdapterEventMappingTest {

    /**
     * Used as every key value and, with "-zone" added, as the zone id; that zone string must match
     * the one later passed to onClickedAd.
     */
    private static final String APP = "YOUR_LORLEVIK_MEDIA_ID";

    /**
     * setup() takes the activity through create, start and resume; this one activity is passed to
     * every load and show.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * Entries appear in the order the callbacks ran, across all Recorder instances.
     */
    private final List<String> events = new ArrayList<>();
    /**
     * Kept out of events because the click calls come after loadAndShow has cleared the list; a
     * click entry there would end up in the next adapter's sequence.
     */
    private int clicks;

    @Test
    public void loadAndShowEventsKeepTheirMeaning() {
        // No "rewarded" entry is expected, so an onRewarded call during any show would fail the
        // comparison.
        List<String> played = Arrays.asList("loaded", "shown", "started", "completed", "closed");

        LorlevikRewardedVideoAppLovin appLovin = new LorlevikRewardedVideoAppLovin(
                params("sdk_key", APP, "placement", "p"), activity, false, false, new Recorder());
        assertEquals(played, loadAndShow(appLovin));
        // The inner-class creation syntax binds the listener to this adapter; each of the four
        // click calls should add one to clicks.
        appLovin.new AppLovinRewardedVideoListener().adClicked(null);

        LorlevikRewardedVideoUnityAds unity = new LorlevikRewardedVideoUnityAds(
                params("game_id", APP, "placement_id", "rewardedVideo"), activity, false, false, new Recorder());
        assertEquals(played, loadAndShow(unity));
        unity.new UnityAdsListenerExtend().onUnityAdsClick("rewardedVideo");

        LorlevikRewardedVideoNend nend = new LorlevikRewardedVideoNend(
                params("spot_id", "1", "api_key", APP), activity, false, false, new Recorder());
        assertEquals(played, loadAndShow(nend));
        nend.new NendRewardedVideoListener().onAdClicked(null);

        LorlevikRewardedVideoMaio maio = new LorlevikRewardedVideoMaio(
                params("media_id", APP, "zone_id", APP + "-zone"), activity, false, false, new Recorder());
        assertEquals(played, loadAndShow(maio));
        // Same zone id as the one in params, so the click is matched to this adapter.
        maio.new MaioAdsListenerExtend().onClickedAd(APP + "-zone");

        // One click for each of the four adapters.
        assertEquals(4, clicks);
    }

    @Test
    public void loadsWithoutKeysFail() {
        // Each map leaves out the key the first test supplied: sdk_key, game_id, api_key and
        // media_id in turn.
        load(new LorlevikRewardedVideoAppLovin(params("placement", "p"), activity, false, false, new Recorder()));
        load(new LorlevikRewardedVideoUnityAds(params("placement_id", "video"), activity, false, false, new Recorder()));
        load(new LorlevikRewardedVideoNend(params("spot_id", "1"), activity, false, false, new Recorder()));
        load(new LorlevikRewardedVideoMaio(params("zone_id", "z"), activity, false, false, new Recorder()));
        // The error kind differs by adapter, in load order: NO_ADS from AppLovin and Nend,
        // LOAD_FAILED from UnityAds and Maio.
        assertEquals(Arrays.asList("loadFailed:NO_ADS", "loadFailed:LOAD_FAILED", "loadFailed:NO_ADS",
                "loadFailed:LOAD_FAILED"), events);
    }

    @Test
    public void cachedLoadSkipAndInitErrorKeepTheirMeaning() throws Exception {
        LorlevikRewardedVideoAppLovin appLovin = new LorlevikRewardedVideoAppLovin(
                params("sdk_key", APP, "placement", "p"), activity, false, false, new Recorder());
        load(appLovin);
        // A second load on the same adapter instance must report onLoaded again, which gives the
        // second "loaded".
        load(appLovin);
        new LorlevikRewardedVideoUnityAds(params("game_id", APP, "placement_id", "video"), activity,
                false, false, new Recorder()).new UnityAdsListenerExtend()
                .onUnityAdsFinish("video", UnityAds.FinishState.SKIPPED);
        new LorlevikRewardedVideoMaio(params("media_id", APP, "zone_id", "z"), activity, false, false,
                new Recorder()).new MaioAdsListenerExtend().onFinishedAd(5, true, 30, "z");
        // Of the skipped UnityAds finish and the Maio finish, exactly one records "closed";
        // neither may record "completed" or "rewarded".
        assertEquals(Arrays.asList("loaded", "loaded", "closed"), events);
        // Cleared so the initialization-error phase is checked on its own entries.
        events.clear();

        // UnityAds keeps this flag in a private static field, so it would still hold what earlier
        // loads left; setting it to false sends the next load through initialization.
        Field initialized = UnityAds.class.getDeclaredField("initialized");
        initialized.setAccessible(true);
        initialized.set(null, false);
        new LorlevikRewardedVideoUnityAds(params("game_id", APP, "placement_id", "video"), activity, false,
                false, new Recorder()).load(null, activity);
        // The error goes through the static nested listener of the manager rather than through an
        // adapter, yet the pending load must report it as LOAD_FAILED.
        new LorlevikRewardedVideoUnityAdsManager.UnityAdsListener()
                .onUnityAdsError(UnityAds.UnityAdsError.INITIALIZE_FAILED, "init");
        // Runs any failure callback posted to the main looper before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("loadFailed:LOAD_FAILED"), events);
    }

    /**
     * Returns a copy because events is cleared straight after; returning the list itself would
     * hand back an empty list.
     */
    private List<String> loadAndShow(AdNetworkAdapter adapter) {
        load(adapter);
        adapter.show(activity);
        shadowOf(Looper.getMainLooper()).idle();
        List<String> played = new ArrayList<>(events);
        events.clear();
        return played;
    }

    /**
     * Idling lets callbacks posted by load run before the caller reads events.
     */
    private void load(AdNetworkAdapter adapter) {
        adapter.load(null, activity);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Takes alternating keys and values: params("spot_id", "1", "api_key", APP) gives {spot_id=1,
     * api_key=APP}. A repeated key keeps its last value, and an odd count throws
     * ArrayIndexOutOfBoundsException on the last key.
     */
    private static Map<String, String> params(String... keyValues) {
        Map<String, String> params = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            params.put(keyValues[i], keyValues[i + 1]);
        }
        return params;
    }

    /**
     * Turns each callback into one string entry; only clicks are counted instead of listed.
     */
    private class Recorder implements AdNetworkAdapter.AdNetworkListener {
        @Override
        public void onLoaded(AdNetworkAdapter adapter) {
            events.add("loaded");
        }

        @Override
        public void onLoadFailed(AdNetworkAdapter adapter, AdError error, String message) {
            // The AdError is appended through its toString, e.g. "loadFailed:NO_ADS"; the message
            // is dropped, so only the error kind is compared.
            events.add("loadFailed:" + error);
        }

        @Override
        public void onShown(AdNetworkAdapter adapter) {
            events.add("shown");
        }

        @Override
        public void onStarted(AdNetworkAdapter adapter) {
            events.add("started");
        }

        @Override
        public void onShowFailed(AdNetworkAdapter adapter, AdError error, String message) {
            events.add("showFailed:" + error);
        }

        @Override
        public void onClicked(AdNetworkAdapter adapter) {
            clicks++;
        }

        @Override
        public void onClosed(AdNetworkAdapter adapter) {
            events.add("closed");
        }

        @Override
        public void onRewarded(AdNetworkAdapter adapter) {
            events.add("rewarded");
        }

        @Override
        public void onCompleted(AdNetworkAdapter adapter) {
            events.add("completed");
        }
    }
}
