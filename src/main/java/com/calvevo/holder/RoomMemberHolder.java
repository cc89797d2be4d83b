package com.calvevo.holder;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Bundles one member row's views; userRegId is a TextView, not an ID value.
 */
public class RoomMemberHolder {

	public ImageView userAvatar;
	public TextView userName;
	public TextView userRegId;
}
