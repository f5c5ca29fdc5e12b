/*
 * Stand-in for the vendor SDK's delivery status: the house-ad mode, rate and count, the ads and
 * house ads to choose from, and the tracking values, all as the caller set them.
 */
package jp.co.a.adview;

import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

final class AdStatus {
	boolean houseAdMode;
	int houseAdRate;
	int adCount;
	final List<AdItem> ads = new ArrayList<AdItem>();
	final List<AdItem> houseAds = new ArrayList<AdItem>();
	int count;
	long timestamp;
	Tracker tracker;
	PackageManager packageManager;

	final void refresh() {
		timestamp = System.currentTimeMillis();
	}

	final AdTrackingInfo getTrackingInfo() {
		return new AdTrackingInfo(new AdTrackingInfoBuilder().setCount(count).setTimestamp(timestamp).setTracker(tracker));
	}

	final void applyPackageManager(PackageManager packageManager) {
		this.packageManager = packageManager;
	}

	final boolean isHouseAdMode() {
		return houseAdMode;
	}

	final int getHouseAdRate() {
		return houseAdRate;
	}

	final int getAdCount() {
		return adCount;
	}

	final boolean canDeliverHouseAd() {
		return !houseAds.isEmpty();
	}
}
