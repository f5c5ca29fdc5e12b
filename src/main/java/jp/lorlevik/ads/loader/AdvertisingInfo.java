package jp.lorlevik.ads.loader;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import jp.lorlevik.ads.AdIdStore;
import jp.lorlevik.ads.LorlevikLogger;

/**
 * 端末の広告IDと広告トラッキング制限の設定を Google Play services から取得するクラスです。
 * 取得した値は AdIdStore にも保存され、バナーのマクロ置換で使われます。
 */
public class AdvertisingInfo {
    private static final String TAG = AdvertisingInfo.class.getSimpleName();

    private final Context context;
    private String advertisingId;
    private boolean limitAdTrackingEnabled;

    public AdvertisingInfo(Context context) {
        this.context = context;
    }

    /**
     * Asks Play services on the calling thread, which must be a background thread; returns null
     * when no id can be had, and AdIdStore then keeps what it had.
     */
    public static AdvertisingInfo fetch(Context context) {
        // The application context is kept, so the info can outlive the calling Activity without
        // holding it.
        AdvertisingInfo info = new AdvertisingInfo(context.getApplicationContext());
        try {
            AdvertisingIdClient.Info idInfo = AdvertisingIdClient.getAdvertisingIdInfo(info.context);
            info.advertisingId = idInfo.getId();
            info.limitAdTrackingEnabled = idInfo.isLimitAdTrackingEnabled();
        } catch (Exception e) {
            LorlevikLogger.debugWithThrowable(TAG, "advertising id unavailable", e);
            return null;
        }
        // The not-tracking URL parameter is "nt=1" when the user limits ad tracking, else "nt=0".
        AdIdStore.getInstance().setAdId(info.advertisingId, info.limitAdTrackingEnabled ? "nt=1" : "nt=0");
        return info;
    }

    /**
     * The application context this was made with; the loader sends its requests with it.
     */
    Context getContext() {
        return context;
    }

    public String getAdvertisingId() {
        return advertisingId;
    }

    public boolean isLimitAdTrackingEnabled() {
        return limitAdTrackingEnabled;
    }
}
