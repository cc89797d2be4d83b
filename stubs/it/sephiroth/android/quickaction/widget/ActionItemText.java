/*
 * Stand-in for the QuickAction library's ActionItemText: one item of a QuickActionView, a title and an icon.
 */
package it.sephiroth.android.quickaction.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class ActionItemText {

	private final String title;
	private final Drawable icon;

	public ActionItemText(Context context, String title, int iconRes) {
		this.title = title;
		this.icon = context.getResources().getDrawable(iconRes);
	}

	public Drawable getIcon() {
		return icon;
	}
}
