/*
 * Plain holder of one ImageView and two TextView references, all public and set directly by
 * callers.
 */
package com.calvevo.holder;

import android.widget.ImageView;
import android.widget.TextView;

public class RoomMemberHolder {

	public ImageView userAvatar;
	public TextView userName;
	public TextView userGender;
}
