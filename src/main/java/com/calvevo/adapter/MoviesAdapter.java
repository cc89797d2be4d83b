/*
 * Shows movie rows with a title and a thumbnail, reusing StickerCategoryHolder for the title and
 * image views. Rows are recycled through the holder stored as the row's plain tag. Each bind also
 * attaches a FeaturedtItems copy of the title and thumbnail URL under R.id.detailTag. The movie's
 * details can therefore be read back from the row view alone.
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
import com.calvevo.items.MovieItems;
import com.dheina.lazylist.ImageLoader;
import com.lordetor.smiles.R;

import java.util.ArrayList;

public class MoviesAdapter extends ArrayAdapter<MovieItems>{
	private ArrayList<MovieItems> items;
	private LayoutInflater mInflater;
	private ImageLoader imageLoader;
	 private Activity activity;
	
	public MoviesAdapter(Activity act, Context context, int textViewResourceId,
			ArrayList<MovieItems> objects) {
		super(context, textViewResourceId, objects);
		this.items = objects;
		this.activity=act;
		mInflater = LayoutInflater.from(context);
		imageLoader=new ImageLoader(context);
		imageLoader.clearMemoryCache();
		
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		StickerCategoryHolder holder;
		if (convertView == null) {
			v = mInflater.inflate(R.layout.vod_child_row, null);
			holder = new StickerCategoryHolder();
			holder.name = (TextView) v.findViewById(R.id.streamTitleTextView);
			holder.thumb = (ImageView) v.findViewById(R.id.image_row);
			
			// View keeps this plain tag apart from keyed tags, so the detailTag entry set later
			// does not replace the holder.
			v.setTag(holder);
		}
		else{
			holder = (StickerCategoryHolder) v.getTag();
		}

		MovieItems vi =items.get(position);
		String movieTitle = vi.movieName;
		holder.name.setText(movieTitle);
		// The image view is tagged with the URL before the load is started.
		holder.thumb.setTag(vi.movieThumb);
		String thumbUrl =  vi.movieThumb;
		imageLoader.DisplayImage(thumbUrl, holder.thumb);
		
		// A new FeaturedtItems is built on each bind, so a recycled row always carries the data of
		// the movie it now shows.
		FeaturedtItems di = new FeaturedtItems();
       	di.movieName = movieTitle;
       	di.movieThumb = vi.movieThumb;
        
        //Record data into Tag
        v.setTag(R.id.detailTag, di);

		return v;
	}

	
}
