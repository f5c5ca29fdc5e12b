/*
 * Stand-in for the vendor SDK's ad response: the answer to a request, successful when an ad was
 * selected for it.
 */
package jp.co.a.adview;

final class AdResponse {
	final AdRequest request;

	AdResponse(AdRequest request) {
		this.request = request;
	}

	final boolean isHouseAd() {
		return request.houseAd;
	}

	final boolean isSuccess() {
		return request.result != null && !request.result.isNotFound();
	}
}
