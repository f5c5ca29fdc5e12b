/*
 * Parses a JSON group with a required id and an optional cns array into an immutable list of
 * AdItemSetting entries, skipping entries that AdItemSetting.parse rejects with null.
 */
package jp.co.a.adview;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class AdSettingGroup {
	private final int id;
	private final List settings;

	private AdSettingGroup(AdSettingGroupBuilder builder) {
		this.id = builder.id;
		// The null branch yields an empty list; otherwise a copy is wrapped, so callers of
		// getSettings cannot change it.
		if (builder.settings == null) {
			settings = Collections.unmodifiableList(Collections.emptyList());
		} else {
			settings = Collections.unmodifiableList(new CopyOnWriteArrayList(builder.settings));
		}
	}

	static final AdSettingGroup parse(JSONObject json) throws JSONException {
		AdSettingGroupBuilder builder = new AdSettingGroupBuilder();
		builder.id = json.getInt("id");
		// A missing cns leaves the group with no settings rather than failing; a non-object
		// element throws JSONException.
		JSONArray cnsJson = json.optJSONArray("cns");
		List settings = new ArrayList();

		if (cnsJson != null) {
			int size = cnsJson.length();
			for (int i = 0; i < size; i++) {
				AdItemSetting setting = AdItemSetting.parse(cnsJson.getJSONObject(i));
				if (setting != null) {
					settings.add(setting);
				}
			}
		}
		builder.settings = settings;
		return new AdSettingGroup(builder);
	}

	final int getId() {
		return id;
	}

	final List getSettings() {
		return settings;
	}

}
