/*
 * Caches one memory-list row's views; the list adapter stores it as the row view's tag.
 */
package net.oblelio.piyokiller.adapter;

import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

class AppRowViewHolder {
	TextView name;
	TextView memoryValue;
	TextView memoryPercent;
	ImageView icon;
	ProgressBar waitProgress;
	ProgressBar memoryProgress;
}
