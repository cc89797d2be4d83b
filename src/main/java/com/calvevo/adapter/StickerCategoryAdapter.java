/*
 * Lists sticker categories as rows with a name, a "Price : " line and a thumbnail. Rows are reused
 * through convertView: the first inflation finds the three views once and stores them in a holder
 * under the view's default tag, and later calls read that holder back. Each bind also stores the
 * category item under R.id.detailTag, so code that receives the row view can recover its item.
 */
package com.calvevo.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvevo.controller.StickerCategoryItem;
import com.calvevo.holder.StickerCategoryHolder;
import com.dheina.lazylist.ImageLoader;
import com.lordetor.smiles.R;

import java.util.ArrayList;

public class StickerCategoryAdapter extends ArrayAdapter<StickerCategoryItem>{
	
	 private ArrayList<StickerCategoryItem> items;
	 private LayoutInflater mInflater;
	 private ImageLoader imageLoader;
	 private Activity activity;
	 
	 public StickerCategoryAdapter(Activity activity, Context context, int textViewResourceId,ArrayList<StickerCategoryItem> feeditem) {
		 	
		 super(context, textViewResourceId, feeditem);
		 this.items = feeditem;
		 this.activity = activity;
		         
		 mInflater = LayoutInflater.from(context);
		 imageLoader = new ImageLoader(context);
		 imageLoader.clearMemoryCache();
	}
	 
	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
		
		StickerCategoryHolder holder;
		 	if(convertView == null)
		 	{
		 		convertView = mInflater.inflate(R.layout.smiles_user_listrow, null);
		        holder = new StickerCategoryHolder();
		        holder.name = (TextView) convertView.findViewById(R.id.listUserName);
		        holder.thumb = (ImageView) convertView.findViewById(R.id.listUserThumb);
		        holder.price = (TextView) convertView.findViewById(R.id.listUserStatus);
		        
		        convertView.setTag(holder);
		 	}
		 	else
		 	{
		 		holder = (StickerCategoryHolder) convertView.getTag();
		 	}

		 	StickerCategoryItem itm = items.get(position);	        
		 	holder.name.setText(itm.name);
		 	// The thumbnail URL is also put on the image view's tag before the loader is called
		 	// with the same URL.
		 	holder.thumb.setTag(itm.thumbnail);
		 	// The price is appended after a fixed label, so a price of 5 shows "Price : 5".
		 	holder.price.setText("Price : " + itm.price);
		 	
		 	String stickerUrl =  itm.thumbnail;
		 	imageLoader.DisplayImage(stickerUrl, holder.thumb );
    	
	        // A keyed tag is used so that it does not overwrite the holder kept in the default
	        // tag.
	        convertView.setTag(R.id.detailTag,itm);
	        
        return convertView;
    }

}
