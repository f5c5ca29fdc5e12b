/*
 * Looks up, once per item view, the image and text views whose ids a binder supplies, and copies
 * the binder's PR text. Later code can then fill them without searching again. Without a binder,
 * every field stays null.
 */
package net.nend.android.internal.ui.a;

import android.support.v7.widget.ao;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import net.nend.android.NendAdNativeViewBinder;

public class e extends ao.v {
	View a;
	ImageView b;
	ImageView c;
	TextView d;
	TextView e;
	TextView f;
	TextView g;
	TextView h;
	TextView i;
	String j;

	public e(View itemView, NendAdNativeViewBinder binder) {
		super(itemView);
		if (binder == null) {
			return;
		}
		a = itemView;
		try {
			b = itemView.findViewById(binder.getAdImageId());
			c = itemView.findViewById(binder.getLogoImageId());
			d = itemView.findViewById(binder.getTitleId());
			e = itemView.findViewById(binder.getContentId());
			f = itemView.findViewById(binder.getPromotionNameId());
			g = itemView.findViewById(binder.getPromotionUrId());
			h = itemView.findViewById(binder.getPrId());
			i = itemView.findViewById(binder.getActionId());
			j = binder.getPrText();
		} catch (ClassCastException e) {
			net.nend.android.internal.utilities.e.a(net.nend.android.internal.utilities.f.ERR_VALIDATION_BINDER_SETTING,
					e.getMessage());
			b = null;
			c = null;
			d = null;
			this.e = null;
			f = null;
			g = null;
			h = null;
			i = null;
		}
	}
}
