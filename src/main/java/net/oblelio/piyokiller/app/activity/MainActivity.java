package net.oblelio.piyokiller.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import jp.lorlevik.ads.a_2;
import jp.lorlevik.ads.d;
import jp.lorlevik.ads.e;
import jp.lorlevik.ads.f;
import jp.lorlevik.ads.i;

import net.oblelio.piyokiller.R;
import net.oblelio.piyokiller.util.AppPrefs;
import net.oblelio.piyokiller.util.ReviewDialog;

public class MainActivity extends TrackingActivity implements View.OnClickListener, i.a {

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
		
		// The targeting id is written only when it is absent, so later launches reuse the stored
		// value.
		if (!AppPrefs.hasTargetingUserId(getApplicationContext())) {
			AppPrefs.setTargetingUserId(getApplicationContext(), "android_id");
		}
		String targetingUserId = AppPrefs.getTargetingUserId(getApplicationContext());
		e hashedMediaId = new e();
		hashedMediaId.a(targetingUserId);

		/* 広告枠の取得 */
		i adLoader = i.a("YOUR_LORLEVIK_MEDIA_ID", "YOUR_LORLEVIK_UNIT_ID", this);

		/* 広告読み込み完了等をhandleするリスナーの設定 */
		adLoader.a(this);

		/* 広告の読み込み→表示開始 */
		adLoader.a(hashedMediaId);
		
	}

	private void loadBannerAd(String mediaId) {
		// Skipped while the activity is finishing. This also stops the NoAd fallback from starting
		// a new load after the screen closes.
		if(!isFinishing()){
			final a_2 bannerView = new a_2(getApplicationContext(), 320, 50);
			bannerView.getViewSettings().a(mediaId);
			bannerView.setCallbacks(new d.a() {

				@Override
				public void a() {
					// The banner is attached only after a successful load, so the container stays
					// empty on failure.
					addBannerView(bannerView);
				}

				@Override
				public void b() {
				}

				@Override
				public void a(d.b error) {
					Log.d(TAG, error.a());
					bannerView.b();
					switch (error.b()) {
					// A NoAd result retries with the default media id. Other errors leave no
					// banner.
					case NoAd:
						loadBannerAd(getString(R.string.ad_lorlevik_mediaid_default));
						break;
					default:
						break;
					}
				}
			});
			
			bannerView.a();
	  }
  }

  private void addBannerView(d bannerView) {
		// A load can finish after the activity starts finishing, and adding the view then would
		// touch a closing layout.
		if (!isFinishing()) {
			FrameLayout frameLayout = (FrameLayout) findViewById(R.id.ad_container);
			frameLayout.addView(bannerView);
		}
	}
  
	@Override
	protected void onResume() {
		super.onResume();
		
		 // Belvevo Ad Network
		jp.co.belvevo.android.zucksmeasure.b.b data = jp.co.belvevo.android.zucksmeasure.b.b.a();
		data.a(this, "YOUR_BELVEVO_KEY");
		
		// The stored count rises to 6 and stops there. The review dialog shows on the sixth
		// resume, and counts above 6 are never saved, so the dialog never reappears.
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
	 * This screen only loads the rewarded video, so callbacks other than load and failure are
	 * tracked as unexpected.
	 */
	@Override
	public void b(String mediaId, String spotId) {
		trackEvent("main", "onLoaded", "LorlevikRewardedVideo.Listener");	
	}

	@Override
	public void a(String mediaId, String spotId, f error) {
		trackEvent("main", "onFailedToLoad", "LorlevikRewardedVideo.Listener");	
	}

	@Override
	public void a(String mediaId, String spotId) {
		trackEvent("main", "UnExpected_onShouldReward", "LorlevikRewardedVideo.Listener");		
	}

	@Override
	public void c(String mediaId, String spotId) {
		trackEvent("main", "UnExpected_onOpened", "LorlevikRewardedVideo.Listener");
	}

	@Override
	public void d(String mediaId, String spotId) {
		trackEvent("main", "UnExpected_onStarted", "LorlevikRewardedVideo.Listener");
	}

	@Override
	public void b(String mediaId, String spotId, f error) {
		trackEvent("main", "UnExpected_onFailedToPlay", "LorlevikRewardedVideo.Listener");	
	}

	@Override
	public void e(String mediaId, String spotId) {
		trackEvent("main", "UnExpected_onClosed", "LorlevikRewardedVideo.Listener");
	}
	
}
