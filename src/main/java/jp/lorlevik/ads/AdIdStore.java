package jp.lorlevik.ads;

/**
 * Process-wide holder of the advertising id and the not-tracking parameter that AdvertisingInfo
 * fetched; SdkUtils reads them for the HTML macros.
 */
public class AdIdStore {

    private static final AdIdStore instance = new AdIdStore();

    private volatile String adId;

    private volatile String notAdTrackingId;

    public static AdIdStore getInstance() {
        return instance;
    }

    public String getAdId() {
        return adId;
    }

    public String getNotAdTrackingId() {
        return notAdTrackingId;
    }

    /**
     * The two fields are volatile but are written one after the other. A reader may briefly see
     * the new id alongside the old parameter.
     */
    public void setAdId(final String adId, final String notAdTrackingId) {
        this.adId = adId;
        this.notAdTrackingId = notAdTrackingId;
    }
}
