/*
 * Fires a GET to a tracking URL in the background and retries failed attempts after growing
 * delays, then gives the final outcome to an ImpressionListener. trackImpression builds the
 * request and starts the first ImpressionTask. Each task's callback runs on the main thread and
 * uses shouldRetry to choose between scheduling a fresh task through a main-looper Handler and
 * reporting. With the defaults, a failing impression is tried three times, with waits of 2 s and
 * then 4 s between tries.
 */
package jp.lorlevik.http;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.net.HttpURLConnection;

import jp.lorlevik.ads.LorlevikLogger;
import jp.lorlevik.ads.SdkUtils;

/**
 * Sends an impression request and retries failures with exponential backoff; retryCount is shared
 * by every attempt of this tracker instance and reset when a new impression is tracked.
 */
public class ImpressionTracker {
    private static final String TAG = ImpressionTracker.class.getSimpleName();

    private int retryCount = 0;
    /**
     * Caps backoffDelayMillis; with maxRetries 2 the largest delay is 4000 ms, so the cap only
     * takes effect if more retries are allowed.
     */
    private long maxDelayMillis = 30000;
    /**
     * retryCount is incremented before shouldRetry compares it with <=, so a value of 2 allows two
     * retries after the first attempt.
     */
    private int maxRetries = 2;

    public interface ImpressionListener {
        public void onResult(HttpResponse response, Exception error);
    }

    private ImpressionListener listener;

    public ImpressionTracker() {
    }

    /**
     * The request is built outside any task, so a malformed URL throws IllegalStateException
     * straight to the caller.
     */
    public void trackImpression(String url) {
        HttpRequest httpRequest = new HttpRequest.RequestBuilder(url)
                .addHeader("User-Agent", SdkUtils.getUserAgent())
                .build();
        retryCount = 0;
        sendImpression(httpRequest);
    }

    private void sendImpression(final HttpRequest request) {
        LorlevikLogger.info(TAG, "trackImpression:" + request.getUrl().toString());
        ImpressionTask task = createTask(request);
        // THREAD_POOL_EXECUTOR lets impression tasks run in parallel instead of queuing on
        // AsyncTask's default serial executor.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private ImpressionTask createTask(final HttpRequest request) {
        // Each attempt gets a new task because an AsyncTask instance can be executed only once.
        ImpressionTask task = new ImpressionTask(request);

        task.setCallback(new ImpressionTask.ImpressionCallback() {
            @Override
            public void onComplete(HttpResponse response, Exception e) {
                // Trace for repeated failures: after attempt 1 retryCount is 1 and the delay is
                // 2000 ms; after attempt 2 it is 2 and the delay is 4000 ms. After attempt 3 it is
                // 3, above maxRetries, so the listener gets the last response and error.
                retryCount++;
                if (shouldRetry(response)) {
                    LorlevikLogger.info(TAG, "[IMP Request Retry]" + " url:" + request.getUrl().toString());
                    long delay = backoffDelayMillis(retryCount);

                    // Posting to the main looper waits without blocking a thread and starts the
                    // next task from the main thread, as AsyncTask expects.
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            createTask(request).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }
                    }, delay);
                } else {
                    if (listener != null) {
                        listener.onResult(response, e);
                    }
                }
            }
        });

        return task;
    }

    /**
     * Computes 2^retries seconds, capped at maxDelayMillis: retries 1 gives 2000, 4 gives 16000,
     * and 5 would give 32000, which is cut to 30000.
     */
    long backoffDelayMillis(int retries) {
        long delay = (long) Math.pow(2, retries);
        return Math.min(maxDelayMillis, delay * 1000);
    }

    /**
     * A null response from an I/O failure, or any non-200 status, counts as a failure, so even a
     * 204 is retried while attempts remain.
     */
    private boolean shouldRetry(HttpResponse response) {
        return (response == null || response.getStatusCode() != HttpURLConnection.HTTP_OK)
                && (retryCount <= maxRetries);
    }

    /**
     * One background attempt. fetch runs the request with its own timeout and stores an
     * IOException in error instead of throwing it. reportResult logs the outcome and passes both
     * values to the callback on the main thread.
     */
    static class ImpressionTask extends AsyncTask<Void, Void, HttpResponse> {
        interface ImpressionCallback {
            public void onComplete(HttpResponse response, Exception e);
        }

        private int timeoutMillis = 5000;
        private HttpRequest request;
        private ImpressionCallback callback;
        private Exception error;

        ImpressionTask(HttpRequest request) {
            this.request = request;
        }

        @Override
        protected HttpResponse doInBackground(Void... params) {
            return fetch(params);
        }

        @Override
        protected void onPostExecute(HttpResponse response) {
            reportResult(response);
        }

        protected HttpResponse fetch(Void... params) {
            HttpResponse data = null;

            HttpClient client;
            try {
                client = new HttpClient();
                client.setTimeout(timeoutMillis);
                data = client.execute(request);
            } catch (IOException e) {
                error = e;
            }

            return data;
        }

        protected void reportResult(HttpResponse data) {
            // execute never returns null, so data is null only after a caught IOException, which
            // means error is set on this branch.
            if (data == null) {
                // system error
                String message = "[impressionTrack FAILED:System Error]" +
                        " url:" + request.getUrl().toString() + ", err:" +
                        " !!! " + error.getMessage() + " !!!";
                LorlevikLogger.warn(TAG, message);
            } else if (data.getStatusCode() != HttpURLConnection.HTTP_OK) {
                String message = "[impressionTrack FAILED:HTTP Error]" +
                        " url:" + request.getUrl().toString() + ", statusCode:" + data.getStatusCode();
                LorlevikLogger.warn(TAG, message);
            } else {
                LorlevikLogger.info(TAG, "[impressionTrack SUCCESS]");
            }

            if (callback != null) {
                callback.onComplete(data, error);
            }
        }

        void setCallback(ImpressionCallback callback) {
            this.callback = callback;
        }
    }
}
