/*
 * Ad view with a fixed size given in dp. Loading starts either on attach or through start. start
 * sets a flag that stops a later attach from loading a second time.
 */
package jp.lorlevik.ads;

import android.content.Context;

public class FixedSizeView extends BaseAdView {
	private boolean started = false;
	private final int width;
	private final int height;

	public FixedSizeView(final Context ctx, final int width, final int height) {
		super(ctx);

		this.width = width;
		this.height = height;
	}

	/**
	 * Layoutが配置されたタイミングで広告読み込みを始めます。 複数回呼ぶと広告の多重読み込みが発生するので注意してください。
	 */
	public void start() {
		super.startBanner();
		started = true;
	}

	/**
	 * 広告を読み込み始めます。
	 */
	public void reload() {
		loadAd();
	}

	@Override
	protected void onNormalAttach() {
		// start()で読み込み済みの場合は自動読み込みしない
		if (!started) {
			super.onNormalAttach();
		}
	}

	@Override
	protected void loadAd() {
		super.loadAd();
	}

	@Override
	protected void updateSize() {
		final ViewSettings vs = getViewSettings();
		if (vs.isUseExpanding()) {
			final float density = getResources().getDisplayMetrics().density;
			// Sizes convert from dp to px and are truncated: at density 2.625, 320 x 50 becomes
			// 840 x 131.
			final int widthPx = (int) (width * density);
			final int heightPx = (int) (height * density);
			vs.setResolvedWidth(widthPx);
			vs.setResolvedHeight(heightPx);
		}
	}
}
