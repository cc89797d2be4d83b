/*
 * Shows event thumbnails as image rows, one per EventItems entry, in the same way as
 * ChannelAdapter. The list given to the constructor backs both ArrayAdapter's count and the
 * lookups in getView. Rows keep an ImageViewHolder in their tag, and each eventThumb URL goes to
 * an ImageLoader whose memory cache is cleared at construction.
 */
package com.calvevo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.calvevo.holder.ImageViewHolder;
import com.calvevo.items.EventItems;
import com.dheina.lazylist.ImageLoader;
import com.lordetor.smiles.R;

import java.util.ArrayList;

public class EventAdapter extends ArrayAdapter<EventItems> {
	private ArrayList<EventItems> items;
	private LayoutInflater mInflater;
	private ImageLoader imageLoader;
	int mGalleryItemBackground;
	private Context mContext;



	@Override
	public int getCount() {
		return super.getCount();
	}

	public EventAdapter(Context context, int textViewResourceId,
			ArrayList<EventItems> objects) {
		super(context, textViewResourceId, objects);
		mContext=context;
		imageLoader = new ImageLoader(mContext);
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

			// A recycled row already holds its ImageViewHolder, so the image view is found without
			// another lookup.
			holder = (ImageViewHolder) convertView.getTag();
		}

		EventItems ti = items.get(position);
		String imageurl = ti.eventThumb;
		imageLoader.DisplayImage(imageurl, holder.imageView,130,85);

		
		// Tags the image view with the URL it was asked to show.
		holder.imageView.setTag(ti.eventThumb);

		return convertView;
	}
}
