/*
 * Immutable record of an ad id, install status and category, written to JSON under id, st and ct
 * with the enums' numeric values.
 */
package jp.co.a.adview;

import org.json.JSONException;
import org.json.JSONObject;

final class AdResultItem {
	private final int id;
	private final InstallStatus status;
	private final AdCategory category;

	AdResultItem(AdResultItemBuilder builder) {
		this.id = builder.id;
		this.status = builder.status;
		this.category = builder.category;
	}

	final JSONObject toJson() throws JSONException {
		JSONObject object = new JSONObject();
		object.put("id", id);
		// Status and category must be set on the builder, since toJson calls getValue on both.
		object.put("st", status.getValue());
		object.put("ct", category.getValue());
		return object;
	}
}
