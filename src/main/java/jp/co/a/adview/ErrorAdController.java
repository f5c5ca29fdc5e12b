/*
 * Session built with -1 for ad type, rotation time and size type that never loads: load and
 * checkReady both return SETTING_ERROR and buildResults returns null.
 */
package jp.co.a.adview;

import android.content.Context;

import java.util.List;

final class ErrorAdController extends AdSession {
	ErrorAdController(Context context) {
		super(context, -1, -1, -1);
	}

	@Override
	protected final LoadResult load(RequestListener requestListener) {
		return LoadResult.SETTING_ERROR;
	}

	@Override
	final LoadResult checkReady() {
		return LoadResult.SETTING_ERROR;
	}

	@Override
	final List buildResults() {
		return null;
	}
}
