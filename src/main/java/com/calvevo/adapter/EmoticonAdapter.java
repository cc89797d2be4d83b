/*
 * Shows a fixed list of drawable resource ids as square image cells in a grid, reusing recycled
 * cells and setting only the image for each position.
 */
package com.calvevo.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * A grid of emoji or emoticon drawables, one image per cell. The click handlers use the position.
 */
public class EmoticonAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<Integer> drawableIds;
	private int cellSize;

	/**
	 * The list is held, not copied, so changes to it show after the grid refreshes; at density 3.0
	 * a cell is 48 × 3 = 144 px.
	 */
	public EmoticonAdapter(Context ctx, ArrayList<Integer> drawableIds) {
		this.mContext = ctx;
		this.drawableIds = drawableIds;
		// 48dp cells
		this.cellSize = (int) (48 * ctx.getResources().getDisplayMetrics().density);
	}

	@Override
	public int getCount() {
		return drawableIds.size();
	}

	@Override
	public Object getItem(int position) {
		return drawableIds.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The drawable id doubles as the row id, so a click's id can be used as the resource
		// directly.
		return drawableIds.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView;
		// A new cell gets its size, scaling and padding once; a recycled cell keeps them and only
		// its image is replaced below.
		if (convertView == null) {
			imageView = new ImageView(mContext);
			imageView.setLayoutParams(new AbsListView.LayoutParams(cellSize, cellSize));
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			imageView.setPadding(4, 4, 4, 4);
		} else {
			imageView = (ImageView) convertView;
		}
		imageView.setImageResource(drawableIds.get(position));
		return imageView;
	}
}
