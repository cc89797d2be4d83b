/*
 * Displays TV entries as image-only rows, each showing the item's tvThumb through a private image
 * loader whose memory cache is cleared when the adapter is built. Rows are inflated once and
 * reused via a holder stored in the view tag. Every bind loads the thumbnail and then records its
 * URL on the image view's tag.
 */
package com.calvevo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.calvevo.holder.ImageViewHolder;
import com.calvevo.items.TvItems;
import com.dheina.lazylist.ImageLoader;
import com.lordetor.smiles.R;

import java.util.ArrayList;

public class TvAdapter extends ArrayAdapter<TvItems> {
	private ArrayList<TvItems> items;
	private ImageLoader imageLoader; 
	private Context mContext;

	int mGalleryItemBackground;
	private LayoutInflater mInflater;

	public TvAdapter(Context c,int theLayout, ArrayList<TvItems> objects) {
		super(c, theLayout,objects);		
		mContext = c;
        imageLoader = new ImageLoader(mContext);
        
		imageLoader.clearMemoryCache();  
		
		mInflater = LayoutInflater.from(c);
		
		this.items = objects;
	}

	/**
	 * Defers to ArrayAdapter, so the count is the size of the list passed to the constructor, the
	 * same list getView indexes.
	 */
	@Override	
	public int getCount() {
		return super.getCount();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageViewHolder holder;
		 	if(convertView == null)
		 	{
		 		convertView = mInflater.inflate(R.layout.profilee_image_row, null);
		        holder = new ImageViewHolder();
		     
		        holder.imageView = (ImageView) convertView.findViewById(R.id.image_row);
		     
		        convertView.setTag(holder);
		 	}
		 	else
		 	{
		 		holder = (ImageViewHolder) convertView.getTag();
		 	}
		 	TvItems itm = items.get(position);
		 	// The loader receives the fixed values 130 and 85 along with the URL and the target
		 	// view.
		 	imageLoader.DisplayImage(itm.tvThumb, holder.imageView,130,85);
		 	holder.imageView.setTag(itm.tvThumb);
		 	return convertView;
	}

}
