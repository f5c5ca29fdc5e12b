package jp.lorlevik.ads.loader;

import android.app.Activity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import jp.lorlevik.ads.AdAdapterInfo;
import jp.lorlevik.ads.AdError;
import jp.lorlevik.ads.AdNetworkAdapter;
import jp.lorlevik.ads.AdOptions;
import jp.lorlevik.ads.LorlevikLogger;
import jp.lorlevik.ads.SdkUtils;
import jp.lorlevik.ads.loader.support.EventReporter;
import jp.lorlevik.http.AdRequestTask;
import jp.lorlevik.http.HttpRequest;
import jp.lorlevik.http.HttpResponse;

/**
 * Inner loader of one slot: asks the ad server which networks serve the slot, builds the adapter of
 * each network that AdOptions enables by its class name, and loads them in the server's order
 * until one is ready. All calls and callbacks run on the main thread.
 *
 * The server answers {"networks": [{"class": adapter class name in jp.lorlevik.mediation,
 * "params": {key: value}, "impressions": [url]}]}.
 */
public class AdLoader {
    private static final String TAG = AdLoader.class.getSimpleName();
    private static final String ADAPTER_PACKAGE = "jp.lorlevik.mediation.";

    public interface Listener {

        /**
         * 広告の再生準備ができた時に呼ばれる
         */
        void onLoaded(String appId, String slotId);

        /**
         * どのネットワークも準備できなかった時に呼ばれる
         */
        void onLoadFailed(String appId, String slotId, AdError error);

        /**
         * 再生中の広告がタップされ、広告主のページを開く時に呼ばれる
         */
        void onClicked(String appId, String slotId);

        /**
         * 動画の再生が開始された時に呼ばれる
         */
        void onStarted(String appId, String slotId);

        /**
         * 動画の再生に失敗した時に呼ばれる
         */
        void onShowFailed(String appId, String slotId, AdError error);

        /**
         * 動画が最後まで再生された時に呼ばれる
         */
        void onCompleted(String appId, String slotId);

        /**
         * 広告が閉じられた時に呼ばれる
         */
        void onClosed(String appId, String slotId);
    }

    /**
     * One network the server named for the slot; the adapter is built when its turn comes.
     */
    private static class Network {
        final String className;
        final Map<String, String> params;
        final List<String> impressions;
        AdNetworkAdapter adapter;

        Network(String className, Map<String, String> params, List<String> impressions) {
            this.className = className;
            this.params = params;
            this.impressions = impressions;
        }
    }

    private final String appId;
    private final String slotId;
    private final AdOptions options;
    private final AdvertisingInfo advertisingInfo;
    private final EventReporter eventReporter;
    private final NetworkListener networkListener = new NetworkListener();

    private Listener listener;
    /**
     * Starts as an empty reference, so get() yields null before setActivity is called.
     */
    private WeakReference<Activity> activityRef = new WeakReference<>(null);
    private String hashedMediaId;

    private final LinkedList<Network> pending = new LinkedList<>();
    private Network loading;
    private Network ready;
    private Network showing;

    public AdLoader(String appId, String slotId, AdOptions options, AdvertisingInfo advertisingInfo,
                    EventReporter eventReporter) {
        this.appId = appId;
        this.slotId = slotId;
        this.options = options;
        this.advertisingInfo = advertisingInfo;
        this.eventReporter = eventReporter;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Held weakly; adapters are built and shown with the Activity bound last.
     */
    public void setActivity(Activity activity) {
        this.activityRef = new WeakReference<>(activity);
    }

    /**
     * The hashed media id the next slot request carries for targeting.
     */
    public void setHashedMediaId(String hashedMediaId) {
        this.hashedMediaId = hashedMediaId;
    }

    /**
     * Starts the load: sends the slot request; a ready ad from an earlier load is dropped.
     */
    public void load() {
        // Clearing loading makes NetworkListener ignore results from a network still loading in
        // the earlier round. showing is kept, so an ad on screen still reports.
        pending.clear();
        loading = null;
        ready = null;

        HttpRequest.RequestBuilder builder = new HttpRequest.RequestBuilder(SdkUtils.getServerUrl() + "/slot")
                .addParam("app", appId)
                .addParam("slot", slotId);
        if (hashedMediaId != null) {
            builder.addParam("hmid", hashedMediaId);
        }

        AdRequestTask task = new AdRequestTask(advertisingInfo.getContext());
        task.setListener(new AdRequestTask.ResponseListener() {
            @Override
            public void onSuccess(HttpResponse response, AdRequestTask.AdIdHolder holder) {
                onSlotResponse(response.getBody());
            }

            @Override
            public void onFailure(HttpResponse response, Exception error, AdRequestTask.AdIdHolder holder) {
                LorlevikLogger.debugWithThrowable(TAG, "slot request failed", error);
                // The listener is called without a null check, so setListener must come before
                // load.
                listener.onLoadFailed(appId, slotId, AdError.LOAD_FAILED);
            }
        });
        task.execute(builder.build());
    }

    public boolean isReady() {
        // Only a built adapter reaches ready. A ready adapter that has since left LOADED counts as
        // not ready.
        return ready != null && ready.adapter.loadStatus() == AdNetworkAdapter.LoadStatus.LOADED;
    }

    /**
     * Shows the ready ad; with none ready the show fails with NOT_READY. The info tells which
     * layer calls (LorlevikSdk.getCurrent() for a native app); playback is the same for each.
     */
    public void show(AdAdapterInfo info) {
        if (!isReady()) {
            listener.onShowFailed(appId, slotId, AdError.NOT_READY);
            return;
        }
        // ready moves to showing first. A second show then fails with NOT_READY, and show events
        // are matched to this adapter.
        showing = ready;
        ready = null;
        // The Activity may have been collected, in which case the adapter receives null.
        showing.adapter.show(activityRef.get());
    }

    /**
     * Queues the enabled networks in the server's order; none named or enabled means NO_ADS.
     */
    private void onSlotResponse(String body) {
        try {
            JSONArray networks = new JSONObject(body).getJSONArray("networks");
            for (int i = 0; i < networks.length(); i++) {
                JSONObject network = networks.getJSONObject(i);
                String className = network.getString("class");
                // Networks that AdOptions does not enable are dropped before any adapter is built.
                if (!options.isNetworkEnabled(className)) {
                    LorlevikLogger.debug(TAG, "skipped: " + className);
                    continue;
                }
                Map<String, String> params = new HashMap<>();
                JSONObject paramObject = network.optJSONObject("params");
                if (paramObject != null) {
                    for (Iterator<String> keys = paramObject.keys(); keys.hasNext(); ) {
                        String key = keys.next();
                        params.put(key, paramObject.getString(key));
                    }
                }
                List<String> impressions = new ArrayList<>();
                JSONArray impressionArray = network.optJSONArray("impressions");
                for (int j = 0; impressionArray != null && j < impressionArray.length(); j++) {
                    impressions.add(impressionArray.getString(j));
                }
                pending.add(new Network(className, params, impressions));
            }
        } catch (JSONException e) {
            LorlevikLogger.debugWithThrowable(TAG, "bad slot response", e);
            // A malformed response drops the networks already queued from it, so no partial list
            // is loaded.
            pending.clear();
            listener.onLoadFailed(appId, slotId, AdError.LOAD_FAILED);
            return;
        }

        // An empty queue after filtering gives NO_ADS. This differs from LOAD_FAILED, which means
        // queued networks all failed.
        if (pending.isEmpty()) {
            listener.onLoadFailed(appId, slotId, AdError.NO_ADS);
            return;
        }
        loadNext();
    }

    /**
     * Loads the next queued network; when none is left every one has failed. A network whose
     * adapter cannot be built counts as failed.
     */
    private void loadNext() {
        // poll removes the head, so each network is tried at most once per load.
        loading = pending.poll();
        if (loading == null) {
            listener.onLoadFailed(appId, slotId, AdError.LOAD_FAILED);
            return;
        }

        Activity activity = activityRef.get();
        try {
            // The adapter class needs a public (Map, Activity, Boolean, Boolean,
            // AdNetworkListener) constructor. Test mode and debug mode are passed as the two
            // Booleans, in that order.
            loading.adapter = (AdNetworkAdapter) Class.forName(ADAPTER_PACKAGE + loading.className)
                    .getConstructor(Map.class, Activity.class, Boolean.class, Boolean.class,
                            AdNetworkAdapter.AdNetworkListener.class)
                    .newInstance(loading.params, activity, options.isTestMode(), options.isDebugMode(),
                            networkListener);
        } catch (Exception e) {
            LorlevikLogger.debugWithThrowable(TAG, "cannot build " + loading.className, e);
            // Recursion skips unbuildable networks, adding one stack frame per skipped network.
            loadNext();
            return;
        }
        // The same params go both to the constructor and to load.
        loading.adapter.load(loading.params, activity);
    }

    private boolean isLoading(AdNetworkAdapter adapter) {
        return loading != null && loading.adapter == adapter;
    }

    /**
     * Load results count only from the adapter now loading; show events come from the one shown.
     */
    class NetworkListener implements AdNetworkAdapter.AdNetworkListener {

        @Override
        public void onLoaded(AdNetworkAdapter adapter) {
            // Callbacks from an adapter already given up, or from one left over from an earlier
            // load, are ignored.
            if (!isLoading(adapter)) return;
            ready = loading;
            loading = null;
            listener.onLoaded(appId, slotId);
        }

        @Override
        public void onLoadFailed(AdNetworkAdapter adapter, AdError error, String message) {
            if (!isLoading(adapter)) return;
            LorlevikLogger.debug(TAG, adapter.getName() + " failed to load: " + error.getCode() + " " + message);
            loadNext();
        }

        @Override
        public void onShown(AdNetworkAdapter adapter) {
            // Impressions are reported only for the adapter being shown. Each onShown call reports
            // them again.
            if (showing != null && showing.adapter == adapter) {
                eventReporter.reportImpressions(showing.impressions);
            }
        }

        @Override
        public void onStarted(AdNetworkAdapter adapter) {
            // Start, click, complete and close are passed on whichever adapter sends them.
            listener.onStarted(appId, slotId);
        }

        /**
         * A play failure from the adapter still loading (AppLovin reports some preload errors so)
         * moves on to the next network.
         */
        @Override
        public void onShowFailed(AdNetworkAdapter adapter, AdError error, String message) {
            if (isLoading(adapter)) {
                loadNext();
                return;
            }
            // Clearing showing stops later onShown calls from reporting impressions.
            showing = null;
            listener.onShowFailed(appId, slotId, error);
        }

        @Override
        public void onClicked(AdNetworkAdapter adapter) {
            listener.onClicked(appId, slotId);
        }

        @Override
        public void onClosed(AdNetworkAdapter adapter) {
            showing = null;
            listener.onClosed(appId, slotId);
        }

        @Override
        public void onRewarded(AdNetworkAdapter adapter) {
        }

        @Override
        public void onCompleted(AdNetworkAdapter adapter) {
            listener.onCompleted(appId, slotId);
        }
    }
}
