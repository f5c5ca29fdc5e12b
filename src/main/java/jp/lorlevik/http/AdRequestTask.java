/*
 * Sends one ad request off the main thread and reports the outcome to a ResponseListener. Before
 * sending, it adds device, app and advertising-ID query parameters and a User-Agent header to the
 * caller's HttpRequest. doInBackground runs sendRequest on a worker thread, which turns any thrown
 * Exception into a TaskResult rather than letting it escape. onPostExecute then hands that result
 * to deliverResult on the main thread. The AdIdHolder given to the listener carries whatever
 * AdvertisingInfo was fetched, which may be null.
 */
package jp.lorlevik.http;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;

import jp.lorlevik.ads.LorlevikLogger;
import jp.lorlevik.ads.SdkUtils;
import jp.lorlevik.ads.loader.AdvertisingInfo;

public class AdRequestTask extends AsyncTask<HttpRequest, Void, AdRequestTask.TaskResult> {
    private static final String TAG = AdRequestTask.class.getSimpleName();

    public interface ResponseListener {
        public void onSuccess(HttpResponse response, AdIdHolder holder);

        public void onFailure(HttpResponse response, Exception error, AdIdHolder holder);
    }

    /**
     * Wraps the AdvertisingInfo used for the request so listeners receive it on both success and
     * failure; adInfo is null when the context was already collected, or when the lookup threw or
     * returned null.
     */
    public static class AdIdHolder {
        private final AdvertisingInfo adInfo;

        AdIdHolder(AdvertisingInfo adInfo) {
            this.adInfo = adInfo;
        }

        public AdvertisingInfo getAdInfo() {
            return adInfo;
        }
    }

    /**
     * Holds either a response with a null error, or a null response with the caught exception;
     * deliverResult judges success from the response alone.
     */
    static class TaskResult {
        private final HttpResponse response;
        private final Exception error;
        private final AdIdHolder adIdHolder;

        TaskResult(HttpResponse response, Exception error, AdIdHolder adIdHolder) {
            this.response = response;
            this.error = error;
            this.adIdHolder = adIdHolder;
        }

        HttpResponse getResponse() {
            return response;
        }

        Exception getError() {
            return error;
        }

        AdIdHolder getAdIdHolder() {
            return adIdHolder;
        }
    }

    /**
     * Held weakly so a pending task does not keep its Context alive; if it has been collected by
     * the time sendRequest runs, the context-derived parameters and the advertising ID are
     * skipped.
     */
    private final WeakReference<Context> contextRef;
    /**
     * Read on the main thread in deliverResult; if it is still null when the task finishes, the
     * result is dropped.
     */
    private ResponseListener listener;

    public AdRequestTask(Context context) {
        this.contextRef = new WeakReference<>(context);
    }

    public void setListener(ResponseListener listener) {
        this.listener = listener;
    }

    @Override
    protected TaskResult doInBackground(HttpRequest... params) {
        return sendRequest(params);
    }

    @Override
    protected void onPostExecute(TaskResult result) {
        deliverResult(result);
    }

    /**
     * Only params[0] is used. An empty array or a null element throws inside the try and comes
     * back as a failure result. So do an IllegalStateException from build() for a malformed URL
     * and an IOException from the client.
     */
    protected TaskResult sendRequest(HttpRequest... params) {
        HttpResponse response;

        AdvertisingInfo adInfo = null;

        try {
            // Starting from params[0] keeps its URL, method, body and headers; the fixed sv value,
            // the OS release and the device model are added on every request, even when no context
            // is available.
            final HttpRequest.RequestBuilder builder = new HttpRequest.RequestBuilder(params[0])
                    .addParam("sv", "4.4.0")
                    .addParam("osv", Build.VERSION.RELEASE)
                    .addParam("dm", Build.MODEL)
                    .addHeader("User-Agent", SdkUtils.getUserAgent());

            final Context context = contextRef.get();
            if (context != null) {
                builder.addParam("bundle", context.getPackageName())
                        .addParam("apv", SdkUtils.getVersionName(context))
                        .addParam("mcc", SdkUtils.getMobileCountryCode(context))
                        .addParam("mnc", SdkUtils.getMobileNetworkCode(context))
                        .addParam("ns", SdkUtils.getNetworkTypeName(context))
                        .addParam("asc", SdkUtils.getAvailableStorageLabel(context));
                // Called from doInBackground, so the lookup runs off the main thread; when it
                // returns non-null, its ID and limit-ad-tracking flag are added, with lmt as 1
                // when enabled and 0 otherwise.
                adInfo = AdvertisingInfo.fetch(context);
                if (adInfo != null) {
                    builder.addParam("ifa", adInfo.getAdvertisingId())
                            .addParam("lmt", adInfo.isLimitAdTrackingEnabled() ? "1" : "0");
                }
            }

            HttpClient client = new HttpClient();
            HttpRequest request = builder.build();

            LorlevikLogger.debug(TAG, "url: " + request.getUrl());
            response = client.execute(request);
            LorlevikLogger.debug(TAG, "response: " + response.getBody());
        } catch (Exception e) {
            // adInfo may already be set if the failure came after the lookup, so the holder still
            // carries it on this path.
            return new TaskResult(null, e, new AdIdHolder(adInfo));
        }

        return new TaskResult(response, null, new AdIdHolder(adInfo));
    }

    protected void deliverResult(TaskResult result) {
        if (listener == null) {
            return;
        }

        // Only status 200 counts as success. Other statuses go to onFailure with the response and
        // a null error, while exceptions arrive with a null response. Example: a 204 reply is
        // reported as a failure.
        if (result.response != null && result.response.getStatusCode() == HttpURLConnection.HTTP_OK) {
            this.listener.onSuccess(result.getResponse(), result.getAdIdHolder());
        } else {
            this.listener.onFailure(result.getResponse(), result.getError(), result.getAdIdHolder());
        }
    }
}
