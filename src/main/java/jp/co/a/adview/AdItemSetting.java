/*
 * Turns one JSON object into an immutable ad item setting holding a name, an item type and a
 * category. parse fills a builder and the private constructor copies it, but parse returns null
 * instead when either code maps to no known value.
 */
package jp.co.a.adview;

import org.json.JSONException;
import org.json.JSONObject;

final class AdItemSetting {
	private final String name;
	private final AdItemType type;
	private final AdCategory category;

	private AdItemSetting(AdItemSettingBuilder builder) {
		this.name = builder.name;
		this.type = builder.type;
		this.category = builder.category;
	}

	static final AdItemSetting parse(JSONObject json) throws JSONException {
		AdItemSettingBuilder builder = new AdItemSettingBuilder();

		// Both codes are checked before nm is read, so an unknown oat or ct yields null, while a
		// missing key throws JSONException.
		int oat = json.getInt("oat");
		AdItemType type = EnumUtils.find(AdItemType.values(), oat, AdItemType.NONE);
		if (type == AdItemType.NONE) {
			return null;
		}
		builder.type = type;

		int ct = json.getInt("ct");
		AdCategory category = EnumUtils.find(AdCategory.values(), ct, AdCategory.NONE);
		if (category == AdCategory.NONE) {
			return null;
		}
		builder.category = category;
		builder.name = json.getString("nm");
		return new AdItemSetting(builder);
	}

	final String getName() {
		return name;
	}

	final AdItemType getType() {
		return type;
	}

	final AdCategory getCategory() {
		return category;
	}

}
