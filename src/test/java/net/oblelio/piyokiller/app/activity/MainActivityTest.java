/*
 * Each test gets a fresh StandInServer and a MainActivity already taken to resume by setUp, with
 * the measure record marked finished. tearDown clears the static SlotHandler.answerAs and stops
 * the server, so a test's server answers do not reach the next one. The tests read results from
 * the tracker's sent hits, the intents the activity started and the latest dialog.
 */
package net.oblelio.piyokiller.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import jp.co.belvevo.android.zucksmeasure.db.MeasureDatabase;
import jp.lorlevik.ads.AdLoader;
import jp.lorlevik.ads.LorlevikSdk;

import net.oblelio.piyokiller.MyApplication;
import net.oblelio.piyokiller.R;
import net.oblelio.piyokiller.host.Host;
import net.oblelio.piyokiller.util.AppPrefs;
import standin.SlotHandler;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private StandInServer server;
	private ActivityController<MainActivity> controller;

	@Before
	public void setUp() throws Exception {
		server = StandInServer.start();
		// The conversion measure has ended, so it opens no page of its own here.
		MeasureDatabase measure = new MeasureDatabase(RuntimeEnvironment.getApplication());
		// The database is opened, marked and closed before the activity is built, so MainActivity
		// sees the finished state at startup.
		measure.openDatabase();
		measure.markFinished();
		measure.closeDatabase();
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
		// setup() takes the activity through its first resume, which the review-dialog tests count
		// as resume one.
		controller = Robolectric.buildActivity(MainActivity.class).setup();
	}

	@After
	public void tearDown() {
		// answerAs is static, so without this reset a "noad" answer would carry into later tests.
		SlotHandler.answerAs = null;
		server.stop();
	}

	/**
	 * Despite the name, this collects the "action" value of each hit.
	 */
	private List<String> trackedLabels() {
		List<String> labels = new ArrayList<String>();
		for (Map<String, String> hit : ((MyApplication) controller.get().getApplication()).getTracker().getSentHits()) {
			labels.add(hit.get("action"));
		}
		return labels;
	}

	@Test
	public void rewardedVideoLoadsAndShowsFromTheMainScreen() throws Exception {
		// Waits for the startup ad load, which should log an onLoaded action.
		Host.runLoopers(1000);
		assertTrue(trackedLabels().contains("onLoaded"));

		AdLoader.getInstance("YOUR_LORLEVIK_MEDIA_ID", "YOUR_LORLEVIK_UNIT_ID", controller.get()).showAd(LorlevikSdk.getCurrent());
		Host.runLoopers(1000);
		List<String> labels = trackedLabels();
		// Only the last three actions are compared, so earlier hits from loading do not matter.
		assertEquals(Arrays.asList("UnExpected_onStarted", "UnExpected_onShouldReward", "UnExpected_onClosed"),
				labels.subList(labels.size() - 3, labels.size()));
		// The most recent request the server saw must be an impression.
		assertTrue(server.requests().get(server.requests().size() - 1).startsWith("/impression"));

		// Set before a new MainActivity is built, so that activity's load fails; the last action
		// must then be onFailedToLoad.
		SlotHandler.answerAs = "noad";
		Robolectric.buildActivity(MainActivity.class).setup();
		Host.runLoopers(1000);
		assertEquals("onFailedToLoad", trackedLabels().get(trackedLabels().size() - 1));
	}

	@Test
	public void measureButtonOpensMeasureScreenAndTracksIt() {
		MainActivity activity = controller.get();
		activity.findViewById(R.id.main_button_measure).performClick();

		// Robolectric records the intent instead of starting the activity, so the check is on the
		// component name only.
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(MeasureActivity.class.getName(), next.getComponent().getClassName());
		List<Map<String, String>> hits = ((MyApplication) activity.getApplication()).getTracker().getSentHits();
		Map<String, String> last = hits.get(hits.size() - 1);
		assertEquals("main/button/measure", last.get("category") + "/" + last.get("action") + "/" + last.get("label"));
	}

	@Test
	public void targetingIdIsTheDevicesAndroidId() {
		// Same value that setUp put into Settings.Secure.ANDROID_ID.
		assertEquals("9774d56d682e549c", AppPrefs.getTargetingUserId(controller.get()));
	}

	@Test
	public void reviewDialogShowsOnTheSixthResumeOnly() {
		// setup() was the first resume.
		for (int resume = 2; resume <= 5; resume++) {
			// Resumes two to five; none of them may show the dialog.
			controller.pause().resume();
		}
		// Passes either when no dialog was ever made or when the latest one is not showing.
		assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());

		controller.pause().resume();
		Dialog sixth = ShadowDialog.getLatestDialog();
		assertTrue(sixth.isShowing());
		sixth.dismiss();

		// On the seventh resume the latest dialog is still the dismissed one, so no new dialog was
		// made after the sixth.
		controller.pause().resume();
		assertSame(sixth, ShadowDialog.getLatestDialog());
		assertFalse(sixth.isShowing());
	}

	@Test
	public void reviewButtonsOpenTheStoreAndResetTheCount() {
		MainActivity activity = controller.get();
		// With the count at 5, the next resume reaches the sixth-resume case and shows the dialog.
		AppPrefs.setRecommendCount(activity, 5);
		controller.pause().resume();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs whatever the button click posted before the started intent is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent market = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=" + activity.getPackageName(), market.getDataString());

		// Set back to 5 so the next resume shows the dialog again; assertNotSame expects a new
		// dialog object each time.
		AppPrefs.setRecommendCount(activity, 5);
		controller.pause().resume();
		AlertDialog again = (AlertDialog) ShadowDialog.getLatestDialog();
		assertNotSame(dialog, again);
		again.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The neutral button must reset the count to 0.
		assertEquals(0, AppPrefs.getRecommendCount(activity));
	}
}
