/*
 * Plain holder of one ImageView and three TextView references, all public and set directly by
 * callers.
 */
package com.calvevo.holder;

import android.widget.ImageView;
import android.widget.TextView;

public class UserUpdatesItemHolder {

	public ImageView avatar;
	public TextView username;
	public TextView status;
	public TextView userdate;
}
