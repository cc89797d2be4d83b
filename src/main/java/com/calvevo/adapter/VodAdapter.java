/*
 * Shows one thumbnail per GenreItems entry in a profilee_image_row row, caching the ImageView in
 * an ImageViewHolder kept as the row's tag. Each adapter builds its own ImageLoader and calls
 * clearMemoryCache on it when constructed. getView then asks that loader for each item's
 * categoryThumb with the sizes 130 and 85.
 */
package com.calvevo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.calvevo.holder.ImageViewHolder;
import com.calvevo.items.GenreItems;
import com.dheina.lazylist.ImageLoader;
import com.lordetor.smiles.R;

import java.util.ArrayList;

public class VodAdapter extends ArrayAdapter<GenreItems>{

	int mGalleryItemBackground;
	private Context mContext;
	private LayoutInflater mInflater;
	private ArrayList<GenreItems> items;
	private ImageLoader imageLoader;
	
	public VodAdapter(Context c, int resourceID, ArrayList<GenreItems> items) {
		super(c, resourceID, items);
		this.mContext = c;
		imageLoader = new ImageLoader(mContext);
		imageLoader.clearMemoryCache();
		mInflater = LayoutInflater.from(c);
		this.items = items;
	}
	
	@Override
	    public int getCount() {
	   return super.getCount();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		ImageViewHolder holder;		
		
		// Inflate and cache the view only when nothing is recycled; otherwise reuse the holder
		// from the tag.
		if (convertView == null) {
			vi = mInflater.inflate(R.layout.profilee_image_row, null);
			holder = new ImageViewHolder();
			holder.imageView = (ImageView) vi.findViewById(R.id.image_row);
			vi.setTag(holder);
		} else {
			holder = (ImageViewHolder)vi.getTag();
		}
		
		GenreItems ti = items.get(position);
		// The thumbnail address is passed to the loader and also kept as the view's tag.
		imageLoader.DisplayImage(ti.categoryThumb, holder.imageView, 130, 85);
		holder.imageView.setTag(ti.categoryThumb);
		
		return vi;
	}

	
	
}
