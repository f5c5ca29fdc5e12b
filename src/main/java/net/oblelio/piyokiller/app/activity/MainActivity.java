/*
 * Start screen where a measure button opens MeasureActivity and a banner ad is placed in the ad
 * container. A second ad loader is started with a hashed media id built from a stored user id, and
 * its listener events are only reported through trackEvent. Each resume also starts an ad
 * measurement call and counts visits so a review prompt appears once.
 */
package net.oblelio.piyokiller.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import jp.lorlevik.ads.AdError;
import jp.lorlevik.ads.AdLoader;
import jp.lorlevik.ads.BaseAdView;
import jp.lorlevik.ads.FixedSizeView;
import jp.lorlevik.ads.HashedMediaId;

import net.oblelio.piyokiller.R;
import net.oblelio.piyokiller.util.AppPrefs;
import net.oblelio.piyokiller.util.ReviewDialog;

public class MainActivity extends TrackingActivity implements View.OnClickListener, AdLoader.AdEventListener {

	private static final String TAG = MainActivity.class.getSimpleName();

	private View measureButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		measureButton = findViewById(R.id.main_button_measure);
		measureButton.setOnClickListener(this);
		
		// 広告を表示する
		loadBannerAd(getString(R.string.ad_lorlevik_mediaid_often_noad));
		
		// The device's ANDROID_ID is saved only when no id is stored yet; later launches reuse the
		// saved value.
		if (!AppPrefs.hasTargetingUserId(getApplicationContext())) {
			AppPrefs.setTargetingUserId(getApplicationContext(),
					Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
		}
		String targetingUserId = AppPrefs.getTargetingUserId(getApplicationContext());
		HashedMediaId hashedMediaId = new HashedMediaId();
		hashedMediaId.setHashedValue(targetingUserId);

		/* 広告枠の取得 */
		AdLoader adLoader = AdLoader.getInstance("YOUR_LORLEVIK_MEDIA_ID", "YOUR_LORLEVIK_UNIT_ID", this);

		/* 広告読み込み完了等をhandleするリスナーの設定 */
		adLoader.setListener(this);

		/* 広告の読み込み→表示開始 */
		adLoader.loadAd(hashedMediaId);
		
	}

	private void loadBannerAd(String mediaId) {
		// Skipped once the activity is finishing. The 320 by 50 banner is added to the layout only
		// after it reports loaded.
		if(!isFinishing()){
			final FixedSizeView bannerView = new FixedSizeView(getApplicationContext(), 320, 50);
			bannerView.getViewSettings().setMediaId(mediaId);
			bannerView.setCallbacks(new BaseAdView.BannerCallback() {

				@Override
				public void onAdLoaded() {
					addBannerView(bannerView);
				}

				@Override
				public void onAdTapped() {
				}

				@Override
				public void onAdError(BaseAdView.BannerError error) {
					// The failed banner is stopped and never added. A NoAd error starts a fresh
					// banner with the default media id, while other error types end loading.
					Log.d(TAG, error.getMessage());
					bannerView.stopBanner();
					switch (error.getType()) {
					case NoAd:
						loadBannerAd(getString(R.string.ad_lorlevik_mediaid_default));
						break;
					default:
						break;
					}
				}
			});
			
			bannerView.start();
	  }
  }

  private void addBannerView(BaseAdView bannerView) {
		// Checked again because the load callback can arrive after the activity has begun
		// finishing.
		if (!isFinishing()) {
			FrameLayout frameLayout = findViewById(R.id.ad_container);
			frameLayout.addView(bannerView);
		}
	}
  
	@Override
	protected void onResume() {
		super.onResume();
		
		 // Belvevo Ad Network
		jp.co.belvevo.android.zucksmeasure.b.b.a().a(this, "YOUR_BELVEVO_KEY");
		
		// Counts resumes up to 6: a stored 5 becomes 6, which shows the review dialog and is
		// saved. Later, 6 becomes 7, which is not saved, so the dialog never appears again.
		int count = AppPrefs.getRecommendCount(this);
		count++;
		if (count == 6) {
			// レビューダイアログの表示
			ReviewDialog.showReviewDialog(this);
			AppPrefs.setRecommendCount(this, count);
		} else if (count < 6) {
			AppPrefs.setRecommendCount(this, count);
		}
		
	}

	@Override
	public void onClick(View view) {
		// Only the measure button is handled; clicks from any other view do nothing.
		switch (view.getId()) {
		case R.id.main_button_measure:
			trackEvent("main", "button", "measure");
			openMeasureActivity();
			break;
		}
	}

	private void openMeasureActivity() {
		Intent intent = new Intent(this, MeasureActivity.class);
		startActivity(intent);
	}

	/**
	 * Each ad listener callback below only passes a fixed event to trackEvent and changes nothing
	 * on screen.
	 */
	@Override
	public void onLoaded(String mediaId, String spotId) {
		trackEvent("main", "onLoaded", "LorlevikRewardedVideo.Listener");	
	}

	@Override
	public void onLoadError(String mediaId, String spotId, AdError error) {
		trackEvent("main", "onFailedToLoad", "LorlevikRewardedVideo.Listener");	
	}

	@Override
	public void onClosed(String mediaId, String spotId) {
		trackEvent("main", "UnExpected_onShouldReward", "LorlevikRewardedVideo.Listener");		
	}

	@Override
	public void onOpened(String mediaId, String spotId) {
		trackEvent("main", "UnExpected_onOpened", "LorlevikRewardedVideo.Listener");
	}

	@Override
	public void onShown(String mediaId, String spotId) {
		trackEvent("main", "UnExpected_onStarted", "LorlevikRewardedVideo.Listener");
	}

	@Override
	public void onShowError(String mediaId, String spotId, AdError error) {
		trackEvent("main", "UnExpected_onFailedToPlay", "LorlevikRewardedVideo.Listener");	
	}

	@Override
	public void onDismissed(String mediaId, String spotId) {
		trackEvent("main", "UnExpected_onClosed", "LorlevikRewardedVideo.Listener");
	}
	
}
