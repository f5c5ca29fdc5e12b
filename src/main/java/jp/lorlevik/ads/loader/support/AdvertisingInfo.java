package jp.lorlevik.ads.loader.support;

import android.content.Context;

/**
 * The loader's AdvertisingInfo under the name the public AdLoader builds it by.
 */
public class AdvertisingInfo extends jp.lorlevik.ads.loader.AdvertisingInfo {

    public AdvertisingInfo(Context context) {
        // Adds nothing. The inherited static fetch still returns the parent type.
        super(context);
    }
}
