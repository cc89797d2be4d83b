/*
 * Shows a list of channel thumbnails, one image row per ChannelItems entry. The constructor passes
 * the same list to ArrayAdapter and keeps it in items, so the inherited getCount and items.get in
 * getView index the same data. Rows are recycled through an ImageViewHolder stored as the row's
 * tag. Each thumbnail URL goes to a per-adapter ImageLoader whose memory cache is cleared when the
 * adapter is built.
 */
package com.calvevo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.calvevo.holder.ImageViewHolder;
import com.calvevo.items.ChannelItems;
import com.dheina.lazylist.ImageLoader;
import com.lordetor.smiles.R;

import java.util.ArrayList;

public class ChannelAdapter extends ArrayAdapter<ChannelItems> {
	private ArrayList<ChannelItems> items;
	private LayoutInflater mInflater;
	private ImageLoader imageLoader;
	int mGalleryItemBackground;
	private Context mContext;



	@Override
	public int getCount() {
		return super.getCount();
	}

	public ChannelAdapter(Context context, int textViewResourceId,
			ArrayList<ChannelItems> objects) {
		super(context, textViewResourceId, objects);
		mContext=context;
		imageLoader = new ImageLoader(mContext);
		// Runs once per adapter, before any row is drawn.
		imageLoader.clearMemoryCache();
		mInflater = LayoutInflater.from(context);
		items = objects;
	}
	

	public View getView(int position, View convertView, ViewGroup parent) {
		ImageViewHolder holder;
	
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.profilee_image_row, null);
			holder = new ImageViewHolder();
			holder.imageView = (ImageView) convertView
					.findViewById(R.id.image_row);
			convertView.setTag(holder);
		} else {

			// A recycled row already carries the holder set when it was first inflated, so
			// findViewById runs only once per row view.
			holder = (ImageViewHolder) convertView.getTag();
		}

		ChannelItems ti = items.get(position);
		String imagethumb = ti.channelThumb;
		// The URL is passed with fixed 130 and 85 arguments, the same values EventAdapter uses.
		imageLoader.DisplayImage(imagethumb, holder.imageView,130,85);
		holder.imageView.setTag(ti.channelThumb);

		return convertView;
	}
}
