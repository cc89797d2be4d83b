package com.calvevo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvevo.holder.ImageViewHolder;
import com.calvevo.items.RadioItems;
import com.dheina.lazylist.ImageLoader;
import com.lordetor.smiles.R;

import java.util.ArrayList;

/**
 * Lists radio stations, each with a thumbnail and a name. Rows are reused through an
 * ImageViewHolder stored as the view tag.
 */
public class RadioAdapter extends ArrayAdapter<RadioItems> {
    private Context mContext;
    int mGalleryItemBackground;

    private ImageLoader imageLoader;
    private LayoutInflater mInflater;
    private ArrayList<RadioItems> items;

    public RadioAdapter(Context context, int textviewid, ArrayList<RadioItems> list) {
        super(context, textviewid, list);

        mContext = context;
        imageLoader = new ImageLoader(mContext);
        // Each new adapter clears the loader's memory cache, which drops in-memory thumbnails from
        // earlier screens.
        imageLoader.clearMemoryCache();
        mInflater = LayoutInflater.from(context);
        items = list;
    }

    @Override
    public int getCount() {
        return super.getCount();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        ImageViewHolder holder;
        if (v == null) {
            v = mInflater.inflate(R.layout.profilee_image_row, null);
            holder = new ImageViewHolder();
            holder.imageView = (ImageView)v.findViewById(R.id.image_row);
            holder.textView = (TextView)v.findViewById(R.id.textView1);
            v.setTag(holder);
        } else {
            holder = (ImageViewHolder)v.getTag();
        }
        // Visibility and scale type are set on every bind because a recycled view keeps its
        // earlier state.
        holder.textView.setVisibility(View.VISIBLE);
        holder.imageView.setScaleType(ImageView.ScaleType.FIT_XY);

        RadioItems ti = items.get(position);
        holder.textView.setText(ti.radioName);
        // The thumbnail is requested at 130 by 90.
        imageLoader.DisplayImage(ti.radioThumb, holder.imageView,130,90);
        holder.imageView.setTag(ti.radioThumb);
        holder.textView.setTag(ti.radioName);



        return v;
    }


}
