/*
 * Plain holder of one ImageView and two TextView references, all public and set directly by
 * callers.
 */
package com.calvevo.holder;

import android.widget.ImageView;
import android.widget.TextView;

public class UserVisitsItemHolder {

	public ImageView avatar;
	public TextView username;
	public TextView status;
}
