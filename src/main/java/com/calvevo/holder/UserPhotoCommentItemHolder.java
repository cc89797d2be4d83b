/*
 * Plain holder of three public TextView references and no image view, set directly by callers.
 */
package com.calvevo.holder;

import android.widget.TextView;

public class UserPhotoCommentItemHolder {

	public TextView username;
	public TextView comment;
	public TextView dt;
}
