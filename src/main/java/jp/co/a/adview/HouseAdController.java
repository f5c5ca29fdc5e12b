/*
 * Builds a single ad result for a session, choosing between a house ad and a normal ad from the
 * status's house-ad mode and rate. buildResults refreshes the status, fills a request with session
 * data and tracking info, and applies the package manager when the context is still present. It
 * then selects an ad and wraps the response with a load result in a one-entry list.
 */
package jp.co.a.adview;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

final class HouseAdController extends AdSession {

	HouseAdController(Context context, int adType, int rotationTimeSec, int sizeType) {
		super(context, adType, rotationTimeSec, sizeType);
		// The config is replaced after super returns so it can use the inherited slotType.
		this.config = new AdConfig(adType, rotationTimeSec, sizeType, this.slotType);
	}

	@Override
	final List buildResults() {
		this.getStatus().refresh();

		AdRequest request = new AdRequest();
		AdTrackingInfo trackingInfo = this.getStatus().getTrackingInfo();
		this.fillRequest(request);
		trackingInfo.writeTo(request);

		AdStatus slotStatus = this.getStatus();
		Context context = this.getContext();
		// A null context skips the package manager step, but the build still continues.
		if (context == null) {
			AdLog.log("removed week ref", this, new Object[] { "type:", "buildAdv" });
		} else {
			PackageManager packageManager = context.getPackageManager();
			slotStatus.applyPackageManager(packageManager);
		}

		if (slotStatus.isHouseAdMode()) {
			if (slotStatus.getHouseAdRate() > 0) {
				// random is in 1 to 100, so a rate of 30 picks the house ad when random is 1 to
				// 30, about 30 percent of calls, provided one can still be delivered.
				int random = AdLog.random.nextInt(100) + 1;
				int deliverRage = slotStatus.getHouseAdRate();
				AdLog.log("house ad probability ", this, new Object[] { ", houseAd deliverRage:",
					String.valueOf(deliverRage), ", probability:", String.valueOf(random) });
				if (deliverRage >= random && slotStatus.canDeliverHouseAd()) {
					AdSearchResult result = this.selectHouseAd(request, slotStatus);
					AdLog.info("select house ad", this, new Object[] {
						", advertisementId:", String.valueOf(result.getAdvertisementId())
					});
					AdResponse response = new AdResponse(request);
					List<AdResultEntry> resultEntries = new ArrayList<AdResultEntry>();
					AdLoadResult loadResult = AdLoadResult.create(this.getStatus(), this.getFilter(), response.isHouseAd() ?
						ResultType.SUCCEED_HOUSE_AD : ResultType.SUCCEED_DELIVER);
					AdResultEntry entry = new AdResultEntry(response, loadResult);
					resultEntries.add(entry);
					return resultEntries;
				}
			}

			// Reached when the rate is 0, the draw misses or no house ad can be delivered; a
			// not-found normal ad falls back to a house ad if allowed.
			AdSearchResult result = this.selectAd(request, this.getFilter());
			if (result.isNotFound() && slotStatus.canDeliverHouseAd()) {
				AdSearchResult houseResult = this.selectHouseAd(request, slotStatus);
				AdLog.info("changed it into house ad from not found ad", this, new Object[] {
					", sourceAdvertisementId:", String.valueOf(result.getAdvertisementId()),
					", houseAdvertisementId:", String.valueOf(houseResult.getAdvertisementId()) });
			}
		} else {
			this.selectAd(request, this.getFilter());
		}
		AdResponse response = new AdResponse(request);
		List<AdResultEntry> resultEntries = new ArrayList<AdResultEntry>();
		// The result type depends on what the response reports, not on which selection branch ran.
		AdLoadResult loadResult = AdLoadResult.create(this.getStatus(), this.getFilter(), response.isHouseAd() ?
			ResultType.SUCCEED_HOUSE_AD : ResultType.SUCCEED_DELIVER);
		AdResultEntry entry = new AdResultEntry(response, loadResult);
		resultEntries.add(entry);
		return resultEntries;
	}

}
