/*
 * Seeds installed packages and running processes with run(), then measure() publishes them, sets
 * the level and opens MeasureActivity. The tests check which processes are listed and which were
 * killed for a given level, and that thresholds fall as levels rise. PSS for each pid is set to
 * pid × 1024 kB through DeviceActivityManager, so pid 13 reports 13312 kB. run() must be called
 * before measure(), since measure() is what hands the collected list to the ActivityManager
 * shadow.
 */
package net.oblelio.piyokiller.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowProcess;

import net.oblelio.piyokiller.R;
import net.oblelio.piyokiller.host.DeviceActivityManager;
import net.oblelio.piyokiller.host.Host;
import net.oblelio.piyokiller.util.AppPrefs;
import net.oblelio.piyokiller.util.MemoryUtils;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceActivityManager.class)
public class MeasureActivityTest {

	/**
	 * Collects processes across run() calls; measure() passes the whole list in one setProcesses.
	 */
	private final List<RunningAppProcessInfo> processes = new ArrayList<RunningAppProcessInfo>();

	/**
	 * The icon colour is the pid, so icons differ per app. A launchable app gets a MAIN filter
	 * without the LAUNCHER category.
	 */
	private void run(String packageName, int pid, int importance, boolean launchable) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		info.applicationInfo.nonLocalizedLabel = "Label of " + packageName;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setApplicationIcon(packageName, new ColorDrawable(pid));
		if (launchable) {
			ComponentName main = new ComponentName(packageName, packageName + ".Main");
			shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(main);
			shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(main, new IntentFilter(Intent.ACTION_MAIN));
		}
		RunningAppProcessInfo process = new RunningAppProcessInfo(packageName, pid, null);
		process.importance = importance;
		processes.add(process);
		DeviceActivityManager.setPss(pid, pid * 1024);
	}

	private ListView measure(int level) throws Exception {
		// Replaces any process list the shadow held before.
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(ActivityManager.class)).setProcesses(processes);
		AppPrefs.setLevel(RuntimeEnvironment.getApplication(), level);
		MeasureActivity activity = Robolectric.buildActivity(MeasureActivity.class).setup().get();
		Host.runLoopers(500);
		// The usage text must contain the same percentage MemoryUtils computes for this activity.
		assertTrue(((TextView) activity.findViewById(R.id.measure_memory_usage)).getText().toString()
				.contains(MemoryUtils.getMemoryUsagePercent(activity) + "%"));
		ListView list = (ListView) activity.findViewById(R.id.measure_app_list);
		list.measure(0, 0);
		// The list needs bounds before getChildAt can return rows; the later idle lets the rows
		// fill in.
		list.layout(0, 0, 1080, 1920);
		Host.runLoopers(300);
		return list;
	}

	@Test
	public void endsAndListsTheAppsAtOrAboveTheLevelsThreshold() throws Exception {
		// Importances rise from VISIBLE (100) through SERVICE (300) to CACHED (400). The app
		// without a launcher shares the cached importance.
		run("com.example.visible", 11, RunningAppProcessInfo.IMPORTANCE_VISIBLE, true);
		run("com.example.service", 12, RunningAppProcessInfo.IMPORTANCE_SERVICE, true);
		run("com.example.cached", 13, RunningAppProcessInfo.IMPORTANCE_CACHED, true);
		run("com.example.nolauncher", 14, RunningAppProcessInfo.IMPORTANCE_CACHED, false);

		ListView list = measure(3);

		// Only the service and cached apps are expected; the visible app and the app without a
		// launcher are not listed.
		assertEquals(2, list.getAdapter().getCount());
		// Row 1 is the cached app, so the service app must come first.
		View row = list.getChildAt(1);
		assertEquals("Label of com.example.cached", ((TextView) row.findViewById(R.id.applist_row_name)).getText().toString());
		ImageView icon = (ImageView) row.findViewById(R.id.applist_row_icon);
		assertTrue(icon.getVisibility() == View.VISIBLE && icon.getDrawable() != null);
		// 13 × 1024 kB of PSS is shown as 13.
		assertEquals("13", ((TextView) row.findViewById(R.id.applist_row_memory_value)).getText().toString());
		long total = MemoryUtils.readMemInfo().get("MemTotal");
		// Integer truncation: were MemTotal 2000000, 100 × 13312 / 2000000 = 0.66 would show as
		// "0".
		assertEquals(String.valueOf((int) (100.0f * 13 * 1024 / total)),
				((TextView) row.findViewById(R.id.applist_row_memory_parcent)).getText().toString());
		// The app without a launcher is not killed even though its importance matches the killed
		// cached app, and the visible app is spared too.
		assertTrue(ShadowProcess.wasKilled(12) && ShadowProcess.wasKilled(13));
		assertTrue(!ShadowProcess.wasKilled(11) && !ShadowProcess.wasKilled(14));
	}

	@Test
	public void listsNothingWhenNoAppReachesTheThreshold() throws Exception {
		run("com.example.visible", 21, RunningAppProcessInfo.IMPORTANCE_VISIBLE, true);

		// At level 2 a visible process is not listed.
		assertEquals(0, measure(2).getAdapter().getCount());
	}

	@Test
	public void aHigherLevelGivesALowerThreshold() {
		for (int level = 1; level < 5; level++) {
			// Strictly falling thresholds over levels 1 to 5, so each higher level admits
			// processes of lower importance values too.
			assertTrue(MemoryUtils.getImportanceThreshold(level) > MemoryUtils.getImportanceThreshold(level + 1));
		}
	}
}
