/*
 * Fills memory-list rows from MemoryEntry items, showing each entry's name, a size figure and its
 * share of total memory as text and a progress bar. Each bind starts an AppInfoLoader task and
 * passes it the cached list of installed applications along with the icon, wait spinner and name
 * views. Until that task acts, the spinner shows and the icon is hidden.
 */
package net.oblelio.piyokiller.adapter;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

import net.oblelio.piyokiller.R;
import net.oblelio.piyokiller.model.MemoryEntry;
import net.oblelio.piyokiller.task.AppInfoLoader;

public class ApplicationListAdapter extends ArrayAdapter<MemoryEntry> {

	private List<ApplicationInfo> installedApps;
	private PackageManager packageManager;
	private LayoutInflater inflater;
	/**
	 * Divisor for the percentage; the constructor always overwrites this default of 1.
	 */
	private int totalMemory = 1;


	public ApplicationListAdapter(Context context, int textViewResourceId, List<MemoryEntry> applicationList, int totalMemory) {
		super(context, textViewResourceId, applicationList);
		this.totalMemory = totalMemory;
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// ビューホルダーの取得
		AppRowViewHolder holder;
		if (convertView == null) {
			// 見つからなかった場合は新規作成
			convertView = inflater.inflate(R.layout.activity_measure_applist_row, null);
			holder = new AppRowViewHolder();
			holder.name = convertView.findViewById(R.id.applist_row_name);
			holder.memoryValue = convertView.findViewById(R.id.applist_row_memory_value);
			holder.memoryPercent = convertView.findViewById(R.id.applist_row_memory_parcent);
			holder.icon = convertView.findViewById(R.id.applist_row_icon);
			holder.waitProgress = convertView.findViewById(R.id.applist_row_wait_progress);
			holder.memoryProgress = convertView.findViewById(R.id.applist_row_memory_progress);
			convertView.setTag(holder);
		} else {
			// 見つかった場合はタグから取得
			holder = (AppRowViewHolder) convertView.getTag();
		}

		MemoryEntry entry = getItem(position);
		
		// Float arithmetic keeps the fraction before truncating, so a size of 51200 of a 1024000
		// total gives 5. A total of 0 makes the quotient infinite, which the int cast turns into
		// Integer.MAX_VALUE.
		int percent = (int)(100.0f * entry.getSize() / totalMemory);
		
		// Progressバーの表示
		holder.waitProgress.setVisibility(View.VISIBLE);
		// Reset on every bind because a recycled row may still show the previous entry's icon.
		holder.icon.setVisibility(View.GONE);

		// //////////////////////
		// Setup application info
		// ////////////////////////
		holder.icon.setTag(entry.getName());
		holder.name.setText(entry.getName());
		// Size divided by 1024 and truncated, so 51200 shows 50 and 1000 shows 0.
		holder.memoryValue.setText(String.valueOf((int)(entry.getSize() / 1024f)));
		holder.memoryPercent.setText(String.valueOf(percent));
		holder.memoryProgress.setProgress(percent);
		
		// //////////
		// Load icon
		// //////////
		AppInfoLoader loader = new AppInfoLoader(getContext(), loadInstalledApps(), holder.icon, holder.waitProgress, holder.name);
		loader.execute(entry.getName());

		return convertView;
	}
	
	@Override
	public boolean isEnabled(int position) {
		return false;
	}

	/* Func: loadInstalledApps
	 * 
	 * アプリの一覧を登録する
	 */
	private List<ApplicationInfo> loadInstalledApps() {
		
		// The package query runs once per adapter and later rows reuse its result, so apps
		// installed afterwards are not included.
		if (installedApps != null) {
			return installedApps;
		}
		
		packageManager = getContext().getPackageManager();
		installedApps = packageManager.getInstalledApplications(PackageManager.GET_ACTIVITIES);

		return installedApps;
	}
	
}
