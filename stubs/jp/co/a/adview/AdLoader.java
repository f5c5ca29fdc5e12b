/*
 * Stand-in for the vendor SDK's ad fetcher: answers with the response a caller put for the
 * partner, media and spot ids, and fails when there is none.
 */
package jp.co.a.adview;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class AdLoader {
	static final Map<String, AdResponse> responses = new ConcurrentHashMap<String, AdResponse>();

	static AdResponse load(String partnerId, String mediaId, String spotId, Map<String, String> parameters) throws AdException {
		AdResponse response = responses.get(partnerId + "/" + mediaId + "/" + spotId);
		if (response == null) {
			throw new AdException("no ad for spot " + spotId);
		}
		return response;
	}
}
