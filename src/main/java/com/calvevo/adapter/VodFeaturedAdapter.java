/*
 * Binds FeaturedtItems to vod_child_row rows with a shortened title and a thumbnail fetched by
 * this adapter's own ImageLoader. A StickerCategoryHolder kept in the row's plain tag saves
 * repeated view lookups. Each bind puts a new FeaturedtItems under the detailTag key holding the
 * displayed title and the thumb address. Readers of that tag see the shortened title rather than
 * the full movie name.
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

import com.calvevo.holder.StickerCategoryHolder;
import com.calvevo.items.FeaturedtItems;
import com.dheina.lazylist.ImageLoader;
import com.lordetor.smiles.R;

import java.util.ArrayList;

public class VodFeaturedAdapter extends ArrayAdapter<FeaturedtItems>{

	private ArrayList<FeaturedtItems> items;
	private ImageLoader imageLoader;
	private Activity activity;
	private LayoutInflater mInflater;
	
	public VodFeaturedAdapter(Activity a, Context context, int textViewResourceId, ArrayList<FeaturedtItems> items) {
		super(context, textViewResourceId, items);
		this.items = items;
		this.activity = a;
		mInflater = LayoutInflater.from(context); //Create LayoutInflater with given context;
		imageLoader = new ImageLoader(context);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		StickerCategoryHolder holder;
		
		if (convertView == null) {
			vi = mInflater.inflate(R.layout.vod_child_row, null);
			holder = new StickerCategoryHolder();
			holder.name = (TextView) vi.findViewById(R.id.streamTitleTextView);
			holder.thumb = (ImageView) vi.findViewById(R.id.image_row);
			vi.setTag(holder);
		} else {
			holder = (StickerCategoryHolder)vi.getTag();
		}	
		
		FeaturedtItems vii = items.get(position);
		
		String movieTitle = vii.movieName;
		// Names longer than 14 characters are cut to 11 plus "..."; e.g. a 15-character name shows
		// as 11 characters and three dots. A null movieName is not allowed.
		if(movieTitle.length()>14)
			movieTitle = movieTitle.substring(0, 11) + "...";
		holder.name.setText(movieTitle);
		
		//Bitmap of web;
		holder.thumb.setTag(vii.movieThumb);
		String categoryUrl = vii.movieThumb;
		// The sizes passed for the thumbnail are 100 and 60, matching the coming-soon rows.
		imageLoader.DisplayImage(categoryUrl, holder.thumb, 100, 60);
		
		FeaturedtItems di = new FeaturedtItems();
		di.movieName = movieTitle;
		di.movieThumb = vii.movieThumb;
		
		// Stored under its own key so it does not clash with the holder kept in the plain tag.
		vi.setTag(R.id.detailTag, di);
		
		return vi;
	}

}
