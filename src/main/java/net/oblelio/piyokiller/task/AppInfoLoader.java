/*
 * Looks up one package's label and icon off the UI thread and then shows them in a list row's
 * views. doInBackground passes the package name to loadAppInfo, which finds the matching
 * ApplicationInfo in the supplied list and fills a map under the keys "name" and "icon";
 * onPostExecute hands that map to showResult. The package name is kept in a field between the two
 * steps. The icon view's tag must hold the package name the row currently shows, so results for a
 * row that has since been reused are dropped.
 */
package net.oblelio.piyokiller.task;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

/**
 * KILL_LOG アプリ情報の表示処理
 */
public class AppInfoLoader extends AsyncTask<String, Void, Object> {

    private List<ApplicationInfo> apps;

    private ImageView icon;
    private ProgressBar progress;
    private TextView label;

    private String packageName;
    private Context context;

    @Override
    protected Object doInBackground(String... strings) {
        return loadAppInfo(strings);
    }

    @Override
    protected void onPostExecute(Object o) {
        showResult((HashMap<String, Object>) o);
    }

    public AppInfoLoader(Context context, List<ApplicationInfo> apps, ImageView icon, ProgressBar progress, TextView label) {
        this.context = context;
        this.apps = apps;
        this.icon = icon;
        this.progress = progress;
        this.label = label;
    }

    /**
     * アイコンとラベルを読み込む
     */
    protected HashMap<String, Object> loadAppInfo(String... params) {
        PackageManager packageManager = context.getPackageManager();

        HashMap<String, Object> result = new HashMap<String, Object>();

        // Stored so showResult, which runs later on the UI thread, can compare it with the row's
        // current tag.
        packageName = params[0];
        ApplicationInfo info = findAppInfo(apps, packageName);
        result.put("name", info.loadLabel(packageManager).toString());
        try {
            // A missing package only leaves "icon" unset, and showResult then keeps whatever
            // drawable the view already had.
            result.put("icon", packageManager.getApplicationIcon(info.packageName));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return result;
    }

    protected void showResult(HashMap<String,Object> result) {
        // 再利用された場合は無視
        if (icon.getTag().equals(packageName)) {
            progress.setVisibility(View.GONE);
            icon.setVisibility(View.VISIBLE);
            if (result.get("icon") != null) {
                icon.setImageDrawable((Drawable)result.get("icon"));
            }
            if (result.get("name") != null) {
                label.setText((String) result.get("name"));
            }
        }
    }

    /**
     * Linear scan that returns the first entry whose package name matches, or null when none does.
     */
    private static ApplicationInfo findAppInfo(List<ApplicationInfo> apps, String packageName) {
        ApplicationInfo result = null;
        for (ApplicationInfo info : apps) {
            if (info.packageName.equals(packageName)) {
                result = info;
                break;
            }
        }
        return result;
    }
}
