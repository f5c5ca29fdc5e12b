/*
 * Shows memory usage, starts ProcessListLoader with the level stored in AppPrefs, and on its
 * callback fills the list with the returned entries, then shows usage again.
 */
package net.oblelio.piyokiller.app.activity;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import net.oblelio.piyokiller.R;
import net.oblelio.piyokiller.adapter.ApplicationListAdapter;
import net.oblelio.piyokiller.model.MemoryEntry;
import net.oblelio.piyokiller.task.ProcessListLoader;
import net.oblelio.piyokiller.task.ResultCallback;
import net.oblelio.piyokiller.util.AppPrefs;
import net.oblelio.piyokiller.util.MemoryUtils;

/**
 * Ends the background apps at the saved level and lists the memory they held.
 */
public class MeasureActivity extends TrackingActivity implements ResultCallback {

	private TextView memoryUsage;
	private ListView appList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_measure);

		memoryUsage = findViewById(R.id.measure_memory_usage);
		appList = findViewById(R.id.measure_app_list);

		showMemoryUsage();
		// The activity serves as both the loader's context and its ResultCallback, so the result
		// comes back to onResult below.
		new ProcessListLoader(this, this).execute(AppPrefs.getLevel(this));
	}

	@Override
	public void onResult(List<MemoryEntry> memoryEntries) {
		// MemTotal is in kB, the unit of the entries' sizes.
		int totalMemory = MemoryUtils.readMemInfo().get(getString(R.string.memory_total)).intValue();
		// A new adapter is built on every result, and it receives the total with the entries.
		appList.setAdapter(new ApplicationListAdapter(this, R.layout.activity_measure_applist_row, memoryEntries, totalMemory));
		// Usage is read again after the loader has reported, so the text reflects the state after
		// its work.
		showMemoryUsage();
	}

	private void showMemoryUsage() {
		memoryUsage.setText(getString(R.string.measure_memory_usage, MemoryUtils.getMemoryUsagePercent(this)));
	}
}
