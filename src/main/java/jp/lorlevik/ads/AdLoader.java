/*
 * Public entry point for loading and showing ads per app and slot: getInstance and
 * getInstanceWithOptions keep one AdLoader per appId-slotId pair in a static map and rebind the
 * supplied Activity on every call. Each public operation (loadAd, isReady, showAd) first calls
 * createRequest, which reuses the current inner jp.lorlevik.ads.loader.AdLoader or builds a new
 * one once onClosed has cleared it, then delegates to it. The inner loader reports back through
 * the Listener methods, which forward to the registered AdEventListener under different names and
 * do nothing while no listener is set.
 */
package jp.lorlevik.ads;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Public facade cached per app and slot; it forwards events from the inner loader to an
 * AdEventListener.
 */
public class AdLoader implements jp.lorlevik.ads.loader.AdLoader.Listener {

    /**
     * Listener for ads events.
     */
    public interface AdEventListener {

        /**
         * コンテンツの読み込みが完了した時に呼ばれる
         */
        void onLoaded(String groupId, String unitId);

        /**
         * コンテンツの読み込みに失敗した時に呼ばれる
         */
        void onLoadError(String groupId, String unitId, AdError error);

        /**
         * コンテンツの再生が開始される時に呼ばれる
         */
        void onShown(String groupId, String unitId);

        /**
         * コンテンツの再生に失敗した時に呼ばれる
         */
        void onShowError(String groupId, String unitId, AdError error);

        /**
         * コンテンツがタップされた時に呼ばれる
         */
        void onOpened(String groupId, String unitId);

        /**
         * コンテンツが正常に再生終了された時に呼ばれる
         */
        void onClosed(String groupId, String unitId);

        /**
         * コンテンツの再生が終わる時に呼ばれる
         */
        void onDismissed(String groupId, String unitId);

    }

    /**
     * Keyed by buildKey; this class only ever puts into the map, so each appId-slotId pair keeps
     * the same facade for as long as the class is loaded.
     */
    private static Map<String, AdLoader> instances = new HashMap<>();

    private final String appId;

    private final String slotId;

    private AdEventListener listener;

    private final AdOptions options;

    /**
     * Held weakly so a cached facade does not keep an Activity alive; it is replaced on every
     * getInstance call.
     */
    private WeakReference<Activity> activityRef;

    /**
     * Set to null by onClosed and rebuilt lazily by createRequest on the next public call.
     */
    private jp.lorlevik.ads.loader.AdLoader request;

    AdLoader(final String appId, final String slotId, Activity activity, final AdOptions options, final jp.lorlevik.ads.loader.AdLoader request) {
        this.appId = appId;
        this.slotId = slotId;
        this.activityRef = new WeakReference<>(activity);
        this.options = options;
        this.request = request;
    }

    /**
     * AdLoaderオブジェクトを取得する。
     * 一つのスロットに対し生成されるインスタンスは 1 個だけです。
     */
    public static AdLoader getInstance(final String appId, final String slotId, Activity activity) {
        return getInstanceWithOptions(appId, slotId, activity, new AdOptions.Builder().build());
    }

    /**
     * AdLoaderオブジェクトを取得する。
     * 一つのスロットに対し生成されるインスタンスは 1 個だけです。
     */
    public static AdLoader getInstanceWithOptions(final String appId, final String slotId,
                                                  Activity activity, AdOptions options) {

        String key = buildKey(appId, slotId);
        AdLoader instance = instances.get(key);
        // First request for this pair: the inner loader gets application-context helpers, reports
        // to this facade, and the user agent is initialised once.
        if (null == instance) {
            final jp.lorlevik.ads.loader.AdLoader request = new jp.lorlevik.ads.loader.AdLoader(
                    appId, slotId, options,
                    new jp.lorlevik.ads.loader.support.AdvertisingInfo(activity.getApplicationContext()),
                    new jp.lorlevik.ads.loader.support.EventReporter(activity.getApplicationContext()));
            instance = new AdLoader(appId, slotId, activity, options, request);
            request.setListener(instance);
            instances.put(key, instance);

            SdkUtils.initUserAgent(activity);
        }

        // Bind the current Activity
        instance.activityRef = new WeakReference<>(activity);
        // createRequest keeps an existing inner loader, so the options argument only takes effect
        // when request is null; the final options field keeps the values from the first call.
        instance.request = instance.createRequest(appId, slotId, activity, options);
        instance.request.setActivity(activity);

        return instance;
    }

    /**
     * コンテンツの描画を開始します。
     */
    public void showAd(AdAdapterInfo adapterInfo) {
        // Each public operation rebuilds the inner loader here if onClosed has cleared it.
        request = createRequest(appId, slotId, activityRef.get(), options);
        request.show(adapterInfo);
    }

    /**
     * コンテンツの再生が可能な状態かを返します。
     * @return 再生可能状態かどうか
     */
    public boolean isReady() {
        request = createRequest(appId, slotId, activityRef.get(), options);
        return request.isReady();
    }

    /**
     * コンテンツの読み込みを開始します。
     */
    public void loadAd() {
        request = createRequest(appId, slotId, activityRef.get(), options);
        request.load();
    }

    /**
     * ハッシュ化したメディアIDを付けてコンテンツの読み込みを開始します。
     */
    public void loadAd(HashedMediaId hashedMediaId) {
        request = createRequest(appId, slotId, activityRef.get(), options);
        // loadAd() below calls createRequest again, which returns this same non-null request, so
        // the hashed id is still set when load runs.
        request.setHashedMediaId(hashedMediaId.getHashedValue());
        loadAd();
    }

    /**
     * コンテンツ読み込みやタップ等のイベントを取得する
     */
    public void setListener(AdEventListener listener) {
        this.listener = listener;
    }

    // ------- internal methods ----------

    private static String buildKey(String appId, String slotId) {
        // For example appId "app" and slotId "slot" give the key "app-slot".
        return appId + "-" + slotId;
    }

    private jp.lorlevik.ads.loader.AdLoader createRequest(final String appId, final String slotId,
                                                       Activity activity, AdOptions options) {
        jp.lorlevik.ads.loader.AdLoader internalRequest;
        if (null == request) {
            internalRequest = new jp.lorlevik.ads.loader.AdLoader(appId, slotId, options, new jp.lorlevik.ads.loader.support.AdvertisingInfo(activity.getApplicationContext()),
                    new jp.lorlevik.ads.loader.support.EventReporter(activity.getApplicationContext()));
            internalRequest.setListener(this);
        } else {
            internalRequest = request;
        }
        return internalRequest;
    }

    /**
     * Inner names map to public ones: onCompleted goes to onClosed, onClicked to onOpened,
     * onStarted to onShown, and onClosed to onDismissed.
     */
    @Override
    public void onCompleted(String appId, String slotId) {
        if (listener != null) {
            listener.onClosed(appId, slotId);
        }
    }

    @Override
    public void onLoaded(final String appId, final String slotId) {
        if (listener != null) {
            listener.onLoaded(appId, slotId);
        }
    }

    @Override
    public void onLoadFailed(String appId, String slotId, AdError error) {
        if (listener != null) {
            listener.onLoadError(appId, slotId, error);
        }
    }

    @Override
    public void onClicked(final String appId, final String slotId) {
        if (listener != null) {
            listener.onOpened(appId, slotId);
        }
    }

    @Override
    public void onStarted(String appId, String slotId) {
        if (listener != null) {
            listener.onShown(appId, slotId);
        }
    }

    @Override
    public void onShowFailed(String appId, String slotId, AdError error) {
        if (listener != null) {
            listener.onShowError(appId, slotId, error);
        }
    }

    @Override
    public void onClosed(final String appId, final String slotId) {
        if (listener != null) {
            listener.onDismissed(appId, slotId);
        }

        // Cleared only after the listener returns, so a call made from inside onDismissed still
        // reaches the old inner loader.
        request = null;
    }
}
