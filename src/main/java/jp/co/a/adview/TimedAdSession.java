/*
 * Session that builds a fixed number of ad results per load, given by adCount. load checks
 * readiness and submits an AdFetchTask to the shared executor, keeping its Future in futureRef.
 * buildResults first plans a delivery type for every slot from the status's house-ad mode, rate
 * and ad count. For each slot it then builds a fresh request, selects a house or normal ad by that
 * plan, and wraps the response in a result entry.
 */
package jp.co.a.adview;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;

final class TimedAdSession
	extends AdSession {
	int adCount;


	TimedAdSession(Context context, int adType, int rotationTimeSec, int sizeType, int adCount) {
		super(context, adType, rotationTimeSec, sizeType);
		// adCount is passed to the config here and copied into it again on each load.
		this.config = new AdConfig(adType, rotationTimeSec, sizeType, this.slotType, adCount);
		this.adCount = adCount;
	}

	/**
	 * Acts only when the normal search found nothing and a house ad can still be delivered;
	 * otherwise it does nothing.
	 */
	private void replaceWithHouseAd(AdRequest request, AdSearchResult result, AdStatus status) {
		if (result == null || result.isNotFound()) {
			if (status.canDeliverHouseAd()) {
				AdSearchResult houseResult = this.selectHouseAd(request, status);
				int advertisementId = 0;
				AdLog.info("changed it into house ad from not found ad", this, new Object[] {
					", sourceAdvertisementId:", String.valueOf(advertisementId),
					", houseAdvertisementId:", String.valueOf(houseResult.getAdvertisementId()) });
			}
		}
	}

	@Override
	protected final LoadResult load(RequestListener requestListener) {
		try {
			// Copies the session's current count into the config before the readiness check runs.
			this.config.adCount = this.adCount;
			LoadCallback callback = new LoadCallback(this, requestListener);
			LoadResult checkResult = this.checkReady();
			if (checkResult == LoadResult.ALL_READY) {
				AdLog.info("beginRequestAd -> start execute async", this);
				// Only an ALL_READY check starts a fetch; any other check result is returned to
				// the caller without submitting work.
				Future<?> handle = AdLog.executor.submit(new AdFetchTask(this, callback));
				this.futureRef.set(handle);
			} else {
				return checkResult;
			}
		} catch (RejectedExecutionException ignore) {
		}

		return LoadResult.SUCCEED;
	}

	@Override
	final List buildResults() {
		List<AdResultEntry> resultEntries = new ArrayList<AdResultEntry>();
		AdStatus status = this.getStatus();
		int searchCount = this.adCount;
		status.refresh();
		DeliveryType[] deliveryTypes = new DeliveryType[searchCount];

		// House ads take the first slots, a fractional share becomes one random slot, the rest are normal.
		int filledCount = 0;
		if (status.isHouseAdMode()) {
			// For 5 slots at a rate of 30, houseAdCount is 1.5; if the status ad count exceeds
			// 1.5, slot 0 is HOUSE, the 0.5 remainder makes slot 1 RANDOM and slots 2 to 4 are
			// NORMAL.
			Double houseAdCount = searchCount * (status.getHouseAdRate() / 100d);
			if (status.getAdCount() > houseAdCount) {
				while (filledCount < houseAdCount.intValue()) {
					deliveryTypes[filledCount] = DeliveryType.HOUSE;
					++filledCount;
				}
			} else {
				// Otherwise the status ad count caps the house slots and flooring drops the
				// remainder, so no RANDOM slot follows; with an ad count of 1, only slot 0 is
				// HOUSE.
				houseAdCount = Math.floor(houseAdCount);
				while (filledCount < status.getAdCount() ) {
					deliveryTypes[filledCount] = DeliveryType.HOUSE;
					++filledCount;
				}
			}

			if (houseAdCount % 1 != 0) {
				deliveryTypes[filledCount] = DeliveryType.RANDOM;
				++filledCount;
			}
		}

		int normalSlot = filledCount;
		while (normalSlot < searchCount) {
			deliveryTypes[normalSlot] = DeliveryType.NORMAL;
			++normalSlot;
		}

		Context context = this.getContext();
		if (context == null) {
			AdLog.log("removed week ref", this, new Object[] { "type:", "buildAdv" });
		} else {
			PackageManager packageManager = context.getPackageManager();
			status.applyPackageManager(packageManager);
		}

		int slot = 0;

		// Each slot builds a new request and reads tracking info again rather than reusing one
		// from an earlier slot.
		while (slot < searchCount) {
			AdRequest request = new AdRequest();
			AdTrackingInfo trackingInfo = status.getTrackingInfo();
			this.fillRequest(request);
			trackingInfo.writeTo(request);

			AdResponse response;
			DeliveryType deliveryType = deliveryTypes[slot];
			AdStatus slotStatus = this.getStatus();
			switch (deliveryType) {
				case RANDOM:
					AdSearchResult result;
					// random is 1 to 100 and the house ad wins when it is at or below the rate,
					// e.g. rate 30 wins on 1 to 30, if a house ad can still be delivered.
					int random = AdLog.random.nextInt(100) + 1;
					int deliverRage = slotStatus.getHouseAdRate();
					AdLog.log("house ad probability ", this, new Object[] { ", houseAd deliverRage:",
						String.valueOf(deliverRage), ", probability:", String.valueOf(random) });
					if (deliverRage >= random && slotStatus.canDeliverHouseAd()) {
						result = this.selectHouseAd(request, slotStatus);
						AdLog.info("select house ad", this, new Object[] {
							", advertisementId:", String.valueOf(result.getAdvertisementId())
						});
						break;
					}

					result = this.selectAd(request, this.getFilter());
					if (result == null || result.isNotFound()) {
						this.replaceWithHouseAd(request, result, slotStatus);
					}
					break;
				case HOUSE:
					result = this.selectHouseAd(request, slotStatus);
					// A null house result falls back to a normal search.
					if (result == null) {
						this.selectAd(request, this.getFilter());
					}
					break;
				case NORMAL:
					result = this.selectAd(request, this.getFilter());

					if (result == null || result.isNotFound()) {
						this.replaceWithHouseAd(request, result, slotStatus);
					}
					break;
				default:
					break;
			}
			response = new AdResponse(request);
			// The result type follows what the response reports, whatever the slot's planned type
			// was.
			AdLoadResult loadResult = AdLoadResult.create(this.getStatus(), this.getFilter(), response.isHouseAd() ?
				ResultType.SUCCEED_HOUSE_AD : ResultType.SUCCEED_DELIVER);
			AdResultEntry entry = new AdResultEntry(response, loadResult);
			resultEntries.add(entry);

			++slot;
		}

		return resultEntries;
	}

}
