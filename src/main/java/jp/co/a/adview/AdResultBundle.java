/*
 * Immutable keyed list of result items that serializes to a JSON object with a key string and a
 * results array built from each item's toJson.
 */
package jp.co.a.adview;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class AdResultBundle {
	private final String key;
	private final List results;

	AdResultBundle(AdResultBundleBuilder builder) {
		this.key = builder.key;
		// A null list becomes an empty one, giving an empty results array; otherwise the items are
		// copied, so later changes to the builder's list are not seen.
		if (builder.results == null) {
			results = Collections.unmodifiableList(Collections.emptyList());
		} else {
			results = Collections.unmodifiableList(new CopyOnWriteArrayList(builder.results));
		}
	}

	final JSONObject toJson() throws JSONException {
		JSONObject object = new JSONObject();
		object.put("key", key);
		JSONArray array = new JSONArray();
		// Every element must be an AdResultItem, or the cast throws.
		for (AdResultItem item : (List<AdResultItem>) results) {
			array.put(item.toJson());
		}

		object.put("results", array);
		return object;
	}
}
