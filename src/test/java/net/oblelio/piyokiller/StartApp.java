/*
 * Prepares the Robolectric device before any activity is built: the server, a seeded background
 * app and process, and an ANDROID_ID. The screens read these when they start. The run asserts
 * nothing. It prints each screen's visible view tree, the intents the main screen started, the
 * tracker hits and the requests the server saw. The seeded state lives in the Robolectric package
 * manager, the ActivityManager shadow and the static PSS map of DeviceActivityManager.
 */
package net.oblelio.piyokiller;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import net.oblelio.piyokiller.app.activity.MainActivity;
import net.oblelio.piyokiller.app.activity.MeasureActivity;
import net.oblelio.piyokiller.host.DeviceActivityManager;
import net.oblelio.piyokiller.host.Host;
import net.oblelio.piyokiller.host.RenderingWebView;
import standin.StandInServer;

/**
 * Starts the app as its host would: the stand-in server on loopback, then MyApplication and
 * MainActivity under Robolectric; prints the main screen, then taps "Measure" and prints the
 * measure screen. Run: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RenderingWebView.class, DeviceActivityManager.class})
public class StartApp {

	@Test
	public void start() throws Exception {
		// Started first so the app's startup requests reach it; requests() is read near the end,
		// before stop().
		StandInServer server = StandInServer.start();
		// 1048576 kB of PSS is 1024 MB for pid 4101.
		seedBackgroundApp("com.example.game", "Example Game", 4101, 1048576);
		// MainActivityTest reads this same value back as the targeting user id.
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// runLoopers idles the main looper every 20 ms for about 3 s, so work from worker threads
		// and the network can post back.
		Host.runLoopers(3000);
		System.out.println("== Main screen ==");
		print(main.getWindow().getDecorView(), "");
		ViewGroup adContainer = main.findViewById(R.id.ad_container);
		// true when anything at all was added to ad_container.
		System.out.println("banner in ad_container: " + (adContainer.getChildCount() > 0));
		// getNextStartedActivity pops one recorded intent per call; the loop prints all of them
		// and stops at null.
		for (Intent opened; (opened = shadowOf(main).getNextStartedActivity()) != null; ) {
			System.out.println("opened: " + opened.getAction() + " " + opened.getDataString());
		}

		main.findViewById(R.id.main_button_measure).performClick();
		// The click only records the intent; building MeasureActivity with it stands in for the
		// start.
		Intent next = shadowOf(main).getNextStartedActivity();
		MeasureActivity measure = Robolectric.buildActivity(MeasureActivity.class, next).setup().get();
		Host.runLoopers(1000);
		// Lay the list out so its rows load their labels and icons.
		View list = measure.findViewById(R.id.measure_app_list);
		// A spec of 0 is UNSPECIFIED for both axes, and the 1080 by 1920 layout gives the list
		// bounds so rows are created.
		list.measure(0, 0);
		list.layout(0, 0, 1080, 1920);
		// Gives the rows time to load labels and icons after layout.
		Host.runLoopers(1000);
		System.out.println("== Measure screen ==");
		print(measure.getWindow().getDecorView(), "");

		System.out.println("== Events tracked ==");
		// Each hit is a map; missing keys print as "null".
		for (Map<String, String> hit : ((MyApplication) main.getApplication()).getTracker().getSentHits()) {
			System.out.println(hit.get("category") + "/" + hit.get("action") + "/" + hit.get("label"));
		}
		System.out.println("== Requests the stand-in server received ==");
		for (String request : server.requests()) {
			System.out.println(request);
		}
		server.stop();
	}

	// Installs one package with a label, a blue icon and a launcher activity filtered on MAIN plus
	// LAUNCHER. It then reports it as the only running process, as CACHED. setProcesses replaces
	// the list, so a second call would leave only its own process.
	private static void seedBackgroundApp(String packageName, String label, int pid, int pssKb) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		info.applicationInfo.nonLocalizedLabel = label;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setApplicationIcon(packageName, new ColorDrawable(Color.BLUE));
		ComponentName launcher = new ComponentName(packageName, packageName + ".Main");
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(launcher);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(launcher, filter);

		ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(packageName, pid, null);
		process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
		ActivityManager am = RuntimeEnvironment.getApplication().getSystemService(ActivityManager.class);
		shadowOf(am).setProcesses(Arrays.asList(process));
		DeviceActivityManager.setPss(pid, pssKb);
	}

	private static void print(View view, String indent) {
		// Uses the resource entry name of the id; views without an id get "".
		String id = view.getId() == View.NO_ID ? "" : "#" + view.getResources().getResourceEntryName(view.getId());
		String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
		// For an ImageView the text is replaced: " (shows an icon)" when it has a drawable, else
		// "".
		if (view instanceof ImageView) {
			text = ((ImageView) view).getDrawable() != null ? " (shows an icon)" : "";
		}
		// A view is printed only when visible and it has an id, some text or is a ListView. The
		// indent grows only after a printed line, so unprinted containers add no depth. Children
		// are still visited either way.
		if (view.getVisibility() == View.VISIBLE && (id.length() > 0 || text.length() > 0 || view instanceof ListView)) {
			System.out.println(indent + view.getClass().getSimpleName() + id + text);
			indent += "  ";
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent);
			}
		}
	}
}
