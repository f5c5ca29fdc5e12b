package jp.lorlevik.ads.loader.support;

import android.content.Context;

import java.util.List;

import jp.lorlevik.http.ImpressionTracker;

/**
 * Sends the impression URLs the ad server gave for a network once its ad is shown.
 */
public class EventReporter {

    /**
     * The context is not kept.
     */
    public EventReporter(Context context) {
    }

    /**
     * Each URL gets its own tracker, so each retries on its own.
     */
    public void reportImpressions(List<String> urls) {
        // An empty list sends nothing.
        for (String url : urls) {
            new ImpressionTracker().trackImpression(url);
        }
    }
}
