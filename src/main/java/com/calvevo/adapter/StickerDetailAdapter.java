/*
 * Shows the stickers of one set as image rows, each thumbnail loaded from its item's url. A
 * boolean field decides whether rows are enabled. The four-argument constructor leaves it true,
 * the five-argument one copies isSelect into it, and areAllItemsEnabled and isEnabled both return
 * it. getView reuses rows through a holder kept in the view tag.
 */
package com.calvevo.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.calvevo.controller.StickerDetailItem;
import com.calvevo.holder.StickerDetailHolder;
import com.dheina.lazylist.ImageLoader;
import com.lordetor.smiles.R;

import java.util.ArrayList;

public class StickerDetailAdapter extends ArrayAdapter<StickerDetailItem>{
	
	 private ArrayList<StickerDetailItem> items;
	 private LayoutInflater mInflater;
	 private ImageLoader imageLoader;
	 private Activity activity;
	 /**
	  * Defaults to true, so rows are enabled unless the five-argument constructor receives false.
	  */
	 private boolean dheinaku = true;
	 
	 public StickerDetailAdapter(Activity activity, Context context, int textViewResourceId,ArrayList<StickerDetailItem> feeditem) {
		 	
		 super(context, textViewResourceId, feeditem);
		 this.items = feeditem;
		 this.activity = activity;
		         
		 mInflater = LayoutInflater.from(context);
		 imageLoader = new ImageLoader(context);
		 imageLoader.clearMemoryCache();
	}
	 
	 /**
	  * Same setup as the four-argument constructor, plus the enabled flag. Passing false makes
	  * every row report itself disabled, so the list treats none of them as clickable.
	  */
	 public StickerDetailAdapter(Activity activity, Context context, int textViewResourceId,ArrayList<StickerDetailItem> feeditem, boolean isSelect) {
		 	
		 super(context, textViewResourceId, feeditem);
		 this.items = feeditem;
		 this.activity = activity;
		         
		 mInflater = LayoutInflater.from(context);
		 imageLoader = new ImageLoader(context);
		 imageLoader.clearMemoryCache();
		
		 dheinaku = isSelect;
	}
	 
		@Override
		public boolean areAllItemsEnabled() {
			return dheinaku;
		}
		 
		/**
		 * Ignores position and returns the same value for each row, so rows are enabled or
		 * disabled all together.
		 */
		@Override
		public boolean isEnabled(int position) {
			return dheinaku;
		}
	
		@Override
	    public View getView(int position, View convertView, ViewGroup parent) {
			
			StickerDetailHolder holder;
			 	if(convertView == null)
			 	{
			 		convertView = mInflater.inflate(R.layout.sticker_detail_row, null);
			        holder = new StickerDetailHolder();
			     
			        holder.thumb = (ImageView) convertView.findViewById(R.id.stickerThumbImageView);
			     
			        convertView.setTag(holder);
			 	}
			 	else
			 	{
			 		holder = (StickerDetailHolder) convertView.getTag();
			 	}

			 	StickerDetailItem itm = items.get(position);	        
			 	
			 	// The URL is kept on the image view's tag as well as passed to the loader.
			 	holder.thumb.setTag(itm.url);
			 	
			 	String avatarUrl =  itm.url;
			 	imageLoader.DisplayImage(avatarUrl, holder.thumb);
     	 	
	        return convertView;
	    }

}
