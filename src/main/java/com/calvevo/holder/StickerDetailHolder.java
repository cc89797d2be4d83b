/*
 * Plain holder of a single public ImageView reference, set directly by callers.
 */
package com.calvevo.holder;

import android.widget.ImageView;

public class StickerDetailHolder {

	public ImageView thumb;
}
