/*
 * Plain holder pairing one ImageView with one TextView, both public fields set directly by
 * callers.
 */
package com.calvevo.holder;

import android.widget.ImageView;
import android.widget.TextView;

public class ImageViewHolder {

	public ImageView imageView;
	public TextView textView;
}
