/*
 * Reads system memory figures and kills other apps' processes. findKillableProcesses maps a level
 * to an importance threshold and walks the running processes. For each one past the threshold that
 * has a launchable activity, it records the memory use and kills it through killProcess.
 * readMemInfo parses /proc/meminfo into a map, which getMemoryUsagePercent turns into a percentage
 * using keys and a divisor taken from string resources.
 */
package net.oblelio.piyokiller.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.oblelio.piyokiller.R;
import net.oblelio.piyokiller.model.MemoryEntry;

public class MemoryUtils {

    /**
     * /proc/meminfo を読み取る
     */
    public static HashMap<String, Long> readMemInfo() {
        HashMap<String, Long> result = new HashMap<String, Long>();
        try {
            // The file is read through a cat subprocess; an IOException leaves the map with
            // whatever lines were parsed before it.
            Process process = Runtime.getRuntime().exec("cat /proc/meminfo");
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()), 1024);
            String line;
            while ((line = reader.readLine()) != null) {
                String[] memInfo = line.split(":");
                // Text before the first colon becomes the key and every non-digit is stripped from
                // the rest, so "MemTotal:  2048 kB" becomes MemTotal -> 2048.
                result.put(memInfo[0], Long.parseLong(memInfo[1].replaceAll("\\D", "")));
            }
            reader.close();
            process.destroy();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 合計メモリと Active の差からメモリ使用率(%)を計算する
     */
    public static int getMemoryUsagePercent(Context context) {
        HashMap<String, Long> memoryInfo = readMemInfo();
        // Total minus active, scaled by the divisor: with total 1000, active 400 and a divisor of
        // 2 this gives 100 × 600 / 500 = 120, and the cast then truncates toward zero.
        return (int) (100.0F * (memoryInfo.get(context.getString(R.string.memory_total)) - memoryInfo.get(context.getString(R.string.memory_active)))
                / (memoryInfo.get(context.getString(R.string.memory_total)) / Float.parseFloat(context.getString(R.string.adjustment_value))));
    }

    /**
     * KILL_LOG レベルにそったプロセスを終了し、その一覧を返す
     */
    public static List<MemoryEntry> findKillableProcesses(Context context, int level) {

        int importanceThreshold = getImportanceThreshold(level);

        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();

        ArrayList<MemoryEntry> killed = new ArrayList<MemoryEntry>();

        for (ActivityManager.RunningAppProcessInfo info : processes) {
            // Skips this app's own process and any process whose importance value is below the
            // threshold; larger importance values mean less important processes, so a lower
            // threshold lets more through.
            if (info != null && false == info.processName.equals(context.getPackageName()) && importanceThreshold <= info.importance) {
                // The process name is used as the package to query, so a process whose name
                // differs from its package finds no activities and is left alone.
                Intent intent = new Intent(Intent.ACTION_MAIN, null);
                intent.setPackage(info.processName);
                PackageManager packageManager = context.getPackageManager();
                final List<ResolveInfo> resolveInfos = packageManager.queryIntentActivities(intent, 0);

                // LAUNCHABLE のみ対象
                if (resolveInfos != null && resolveInfos.size() != 0) {

                    for (ResolveInfo resolveInfo : resolveInfos) {

                        if (resolveInfo.filter != null) {
                            if (resolveInfo.filter.getPriority() == IntentFilter.SYSTEM_HIGH_PRIORITY) {
                            }
                        }
                    }

                    // Total PSS is read before the kill, since the process is gone afterwards.
                    android.os.Debug.MemoryInfo memInfo[] = activityManager.getProcessMemoryInfo(new int[]{info.pid});
                    killed.add(new MemoryEntry(info.processName, memInfo[0].getTotalPss()));

                    killProcess(activityManager, info.pid, info.processName);
                }
            }
        }
        return killed;
    }

    /**
     * レベルに対応するプロセスの優先度の閾値を返します.
     *
     * @return プロセスの優先度の閾値
     */
    public static int getImportanceThreshold(int level) {
        // Level 1 uses the empty-process threshold, so only the least important processes qualify;
        // level 3 and every unlisted value fall back to the service threshold.
        switch (level) {
            case 1:
                return ActivityManager.RunningAppProcessInfo.IMPORTANCE_EMPTY;
            case 2:
                return ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
            case 4:
                return ActivityManager.RunningAppProcessInfo.IMPORTANCE_PERCEPTIBLE;
            case 5:
                return ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE;
            default:
                return ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE;
        }
    }

    /**
     * 指定したプロセスを終了します.
     */
    public static void killProcess(ActivityManager activityManager, int pid, String processName) {
        // Kills the pid directly and then asks the system to kill the package's background
        // processes as well.
        android.os.Process.killProcess(pid);

        killBackgroundApps(activityManager, processName);
    }

    /**
     * 大人しくしているプロセスを殺します.
     */
    private static void killBackgroundApps(ActivityManager activityManager, String processName) {
        // killBackgroundProcesses exists from API 8 on; older releases use restartPackage instead.
        if (Build.VERSION_CODES.FROYO <= Build.VERSION.SDK_INT) {
            activityManager.killBackgroundProcesses(processName);
        } else {
            activityManager.restartPackage(processName);
        }
    }
}
