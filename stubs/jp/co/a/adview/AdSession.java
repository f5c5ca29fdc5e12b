/*
 * Stand-in for the vendor SDK's ad session base: holds a slot's settings, status and listener,
 * looks ads up in the ads its status was given, and runs the fetch its subclasses start.
 */
package jp.co.a.adview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

abstract class AdSession {
	int interval;
	AdConfig config;
	int slotType;
	final AtomicBoolean restartPending = new AtomicBoolean();
	final AtomicReference<Future<?>> futureRef = new AtomicReference<Future<?>>();
	String partnerId;
	String mediaId;
	String spotId;
	private final WeakReference<Context> context;
	private final AdStatus status = new AdStatus();
	private final AdFilter filter = new AdItemFilter();
	private RequestListener requestListener;
	private ResponseState responseState;
	private AdResponse response;
	private boolean test;

	AdSession(Context context, int adType, int rotationTimeSec, int sizeType) {
		this.context = new WeakReference<Context>(context);
		this.interval = rotationTimeSec;
	}

	abstract List buildResults();

	LoadResult checkReady() {
		return getContext() == null ? LoadResult.SETTING_ERROR : LoadResult.ALL_READY;
	}

	protected LoadResult load(RequestListener requestListener) {
		LoadResult checkResult = checkReady();
		if (checkResult != LoadResult.ALL_READY) {
			return checkResult;
		}
		futureRef.set(AdLog.executor.submit(new AdFetchTask(this, new LoadCallback(this, requestListener))));
		return LoadResult.SUCCEED;
	}

	final Context getContext() {
		return context.get();
	}

	final AdStatus getStatus() {
		return status;
	}

	final AdFilter getFilter() {
		return filter;
	}

	final String getPartnerId() {
		return partnerId;
	}

	final String getMediaId() {
		return mediaId;
	}

	final String getSpotId() {
		return spotId;
	}

	final void fillRequest(AdRequest request) {
		request.test = test;
	}

	// The first ad the filter accepts, or not found
	final AdSearchResult selectAd(AdRequest request, AdFilter filter) {
		for (AdItem item : status.ads) {
			if (filter.accept(item)) {
				return request.select(item, false);
			}
		}
		return request.select(null, false);
	}

	// The first house ad, or not found
	final AdSearchResult selectHouseAd(AdRequest request, AdStatus status) {
		return request.select(status.houseAds.isEmpty() ? null : status.houseAds.get(0), true);
	}

	final void setRequestListener(RequestListener listener) {
		requestListener = listener;
	}

	final void setTest(boolean test) {
		this.test = test;
	}

	final boolean hasAd() {
		AdResponse current = response;
		return current != null && current.isSuccess();
	}

	final void showResponse(AdResponse response) {
		new Handler(Looper.getMainLooper()).post(new ResponseUpdater(this, response));
	}

	final void refresh() throws JSONException, AdException {
		showResponse((AdResponse) new AdLoadTask(this, config).call());
	}

	final void handleResult(AdLoadResult result) {
		RequestListener listener = requestListener;
		if (listener == null) {
			return;
		}
		if (responseState == ResponseState.SUCCESS) {
			listener.onSuccess(result);
		} else {
			listener.onFailure(result);
		}
	}

	final void stop() {
		restartPending.set(false);
	}

	final void cancel() {
		Future<?> future = futureRef.getAndSet(null);
		if (future != null) {
			future.cancel(true);
		}
	}

	static void setResponseState(AdSession session, ResponseState state) {
		session.responseState = state;
	}

	static void applyResponse(AdSession session, AdResponse response) {
		session.response = response;
	}
}
