package net.oblelio.piyokiller.host;

import android.app.ActivityManager;
import android.os.Debug;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

/**
 * Gives the device's answer to getProcessMemoryInfo, which Robolectric has no shadow for: the
 * PSS that the run set for each pid.
 */
@Implements(ActivityManager.class)
public class DeviceActivityManager extends ShadowActivityManager {

	/**
	 * Static and never cleared: a pid keeps its PSS until it is set again.
	 */
	private static final Map<Integer, Integer> pssByPid = new HashMap<Integer, Integer>();

	public static void setPss(int pid, int pssKb) {
		pssByPid.put(pid, pssKb);
	}

	@Implementation
	protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
		// One entry per requested pid, in the same order. A pid with no PSS set reports 0.
		Debug.MemoryInfo[] result = new Debug.MemoryInfo[pids.length];
		for (int i = 0; i < pids.length; i++) {
			result[i] = new Debug.MemoryInfo();
			Integer pss = pssByPid.get(pids[i]);
			// getTotalPss sums the parts, so the whole PSS (kB) goes into one of them.
			result[i].dalvikPss = pss == null ? 0 : pss;
		}
		return result;
	}
}
