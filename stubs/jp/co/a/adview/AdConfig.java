/*
 * Stand-in for the vendor SDK's slot configuration: the settings a session was built with, sent
 * as request parameters.
 */
package jp.co.a.adview;

import java.util.HashMap;
import java.util.Map;

final class AdConfig {
	private final int adType;
	private final int rotationTimeSec;
	private final int sizeType;
	private final int slotType;
	int adCount;

	AdConfig(int adType, int rotationTimeSec, int sizeType, int slotType) {
		this(adType, rotationTimeSec, sizeType, slotType, 1);
	}

	AdConfig(int adType, int rotationTimeSec, int sizeType, int slotType, int adCount) {
		this.adType = adType;
		this.rotationTimeSec = rotationTimeSec;
		this.sizeType = sizeType;
		this.slotType = slotType;
		this.adCount = adCount;
	}

	final Map<String, String> getParameters() {
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("adType", String.valueOf(adType));
		parameters.put("rotationTime", String.valueOf(rotationTimeSec));
		parameters.put("sizeType", String.valueOf(sizeType));
		parameters.put("slotType", String.valueOf(slotType));
		parameters.put("adCount", String.valueOf(adCount));
		return parameters;
	}
}
